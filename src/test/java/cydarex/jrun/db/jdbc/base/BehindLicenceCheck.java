package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Sets up a driver's connection the way BaseConnection.open does, but opens its implementation
 * connection directly: tests start behind the licence check, which stays in force on the public path.
 */
public final class BehindLicenceCheck {

    private BehindLicenceCheck() {
    }

    public static <C extends BaseConnection> C open(C c, Properties p) throws SQLException {
        BaseConnectionProperties props = new BaseConnectionProperties();
        props.putDefaults(c.getPropertyInfo());
        props.putUserSpecifed(p);
        String root = BaseClassUtility.getRootName(c);
        c.driverName = root;
        c.connectProps = props;
        c.exceptions = new BaseExceptions(root);
        c.debug = BaseDriver.setupDebugging(props);
        c.warnings = new BaseWarnings(root);
        c.statements = new Vector();
        c.secondaryImplConnections = new BaseConnectionPool();
        BaseImplConnection impl = c.createImplConnection(props);
        impl.setup(props, c.warnings, c.exceptions, c.debug);
        impl.open();
        c.primaryImplConnection = impl;
        impl.addReference();
        BaseImplDatabaseMetaData md = c.createImplDatabaseMetaData(props);
        md.setup(c);
        int n = md.maxStatements.intValue();
        c.numberOpenObjectsPerConnection = n == 0 ? Integer.MAX_VALUE : n;
        return c;
    }
}
