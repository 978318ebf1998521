package cydarex.jrun.db.jdbc.vprt;

public class SSYaccTableHeader {
  public int type;
  public int prodOrLar;
  public int numRows;
  public int rowOffset;
  public int prodOffset;

  //* Number of lookahead tables
  //*
  //* Stored in the high 16 bits of prodOrLar.
  //*
  public int numLars() {
    // The high 16 bits of prodOrLar; for example 0x00030010 gives 3.
    return ((prodOrLar & 0xffff0000) >> 16);
  }

  //* Number of productions
  //*
  //* The header stores the productions in two numbers. The high 16 bits store
  //* the number of lookahead entries and the low 16 bits store the number of
  //* productions. We need to do some minor operations to return the correct
  //* number.
  //*
  public int numProds() {
    // The low 16 bits; for example 0x00030010 gives 16.
    return (prodOrLar & 0x0000ffff);
  }
}
