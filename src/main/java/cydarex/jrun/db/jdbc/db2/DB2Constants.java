/*
 * Collects the constants the DB2 driver code works with: default property strings, size and count
 * limits, DRDA error values, code points for commands, parameters and reply messages, CCSID
 * numbers, DSS header masks, FD:OCA markers, and the DB2 and DRDA type codes. Nothing here has
 * behaviour; each block holds values grouped under the comment above it. As interface fields all
 * of them are implicitly public, static and final. The String and primitive ones are compile-time
 * constants that the compiler copies into each class that uses them, so a changed value only
 * reaches classes recompiled after the change.
 */
package cydarex.jrun.db.jdbc.db2;

/**
 * This interface defines various constants <DB2>
 *
 * $Revision:   1.17  $
 *
 **/
public interface DB2Constants
{
	/**
	 * Holds the revision keyword text, and nothing in this interface reads it.
	 */
	public static final String footprint = "$Revision:   1.17  $";

	// Default driver property values
	public static final String DEFAULT_AFFIRMATIVE_PROP							= "true";
	/**
	 * Every default in this block is a String, even numeric ones such as "31" and "32", so code
	 * that needs a number has to parse the text first.
	 */
	public static final String DEFAULT_NEGATIVE_PROP							= "false";
	public static final String DEFAULT_GRANTEE_PROP								= "PUBLIC";
	/**
	 * The decimal and string delimiter defaults are one-character strings, so charAt(0) gives them
	 * as a char.
	 */
	public static final String DEFAULT_DEC_DELIMITER_PROP 						= ".";
	public static final String DEFAULT_DEC_PRECISION_PROP						= "31";
	public static final String DEFAULT_STR_DELIMITER_PROP						= "'";
	public static final String DEFAULT_ISOLATION_LEVEL_PROP						= "CS";
	public static final String DEFAULT_DYNAMIC_CURSORS_PROP						= "32";
	public static final String DEFAULT_TIME_FORMAT_PROP 						= "ISO";
	public static final String DEFAULT_DATE_FORMAT_PROP							= "ISO";
	public static final String DEFAULT_CHAR_SUBTYPE_PROP						= "SYSD";	
	public static final String DEFAULT_CREATE_CONTROL_PROP						= "NE";
	
	/**
	 * The security mechanism numbers are sparse: 2 has no constant here, so a range check of 1 to
	 * 7 would accept a value with no name.
	 */
	public static final int SECMEC_DCESEC                               		= 1;
	public static final int SECMEC_USRIDPWD                             		= 3;
	public static final int SECMEC_USRIDONL                             		= 4;
	public static final int SECMEC_USRIDNWPWD                           		= 5;
	public static final int SECMEC_USRSBSPWD                            		= 6;
	public static final int SECMEC_USRENCPWD                            		= 7;
	public static final int MAX_AUTH_ID_LEN                             		= 8;
	public static final int MAX_LOC_NAME_LEN                            		= 16;
	public static final int MAX_COLS_IN_IDX                             		= 64;
	public static final int MAX_COLUMNS 									    = 750;
	public static final int MAX_CONNECTIONS                             		= 10;
	/**
	 * 254 is also the value of DRDA_FCS_SIZE, but the two are separate constants, so changing one
	 * leaves the other as it is.
	 */
	public static final int MAX_LITERAL_LEN 									= 254;
	public static final int MAX_NAME_LEN                                		= 18;
	public static final int MAX_ROW_SIZE                                		= 32704;
	/**
	 * Same number as MAX_SEC_NUM and as the "32" of DEFAULT_DYNAMIC_CURSORS_PROP, but nothing in
	 * this interface ties the three together.
	 */
	public static final int MAX_STMT_NUM                                		= 32;
	public static final int MAX_STMT_SIZE                               		= 32765;
	public static final int MAX_TBLS_IN_SELECT                          		= 15;
	/**
	 * 32768 is 0x8000, the same value as LLHIBIT and one more than MAXLL (0x7FFF = 32767), so it
	 * is the first size whose bit 15 is set in a 16-bit length.
	 */
	public static final int MAX_PACKET_SIZE                             		= 32768;
	public static final int MAX_SEC_NUM                                 		= 32;
	public static final int CSN_SIZE                                    		= 68;

	// error constants
   
	public static final String DRIVER_ERR                                 		= "[MERANT][DataDirect DB2 JDBC Driver]: ";

	public static final String DEFAULT_CNSTKN									= "JDBC4DB2";  /* Default connection
																											  token */

	// engine error constants
	public static final int DRDAERRSQLCA                                		= 00000001;
	/**
	 * The leading zeros in the value above make it an octal literal, which still equals 1. The hex
	 * values from here down exceed Integer.MAX_VALUE when read as unsigned, so Java stores them as
	 * negative ints: 0xFFFFF060 is -4000. A logged value appears in that signed decimal form.
	 */
	public static final int DRDAERRRM                                   		= 0xFFFFF060;
	/**
	 * 0xFFFFF04C is -4020, and 0xFFFFF04B on the next line is -4021.
	 */
	public static final int DRDAERRDEALLOC                              		= 0xFFFFF04C;
	public static final int DRDAERRMGR                                  		= 0xFFFFF04B;
	/**
	 * 0xFFFFF02E, 0xFFFFF02D and 0xFFFFF02B are -4050, -4051 and -4053.
	 */
	public static final int DRDAERRBINDACT                              		= 0xFFFFF02E;
	public static final int DRDAERRBINDNA                               		= 0xFFFFF02D;
	public static final int DRDAERRCMDAUTH                              		= 0xFFFFF02B;
	/**
	 * 0xFFFFF024 is -4060 and 0xFFFFF023 is -4061.
	 */
	public static final int DRDAERRRDBAUTH                              		= 0xFFFFF024;
	public static final int DRDAERRRDBNF                                		= 0xFFFFF023;
	/**
	 * 0xFFFFF01A down to 0xFFFFF016 are -4070 through -4074, one apart in the order listed.
	 */
	public static final int DRDAERRCMD                                  		= 0xFFFFF01A;
	public static final int DRDAERROBJ                                  		= 0xFFFFF019;
	public static final int DRDAERRPARMNSP                              		= 0xFFFFF018;
	public static final int DRDAERRPARM                                 		= 0xFFFFF017;
	public static final int DRDAERRRPYNSP                               		= 0xFFFFF016;

	// Code point error constants
	public static final short CD_NOERR                                  		= 0x0000;
	/**
	 * Apart from CD_NOERR (0), every value in this block lies between 0x0101 and 0x0113, so 0 is
	 * the only one outside that band. The list is not in numeric order, so look values up by name.
	 */
	public static final short CD_MDDTYPE                                		= 0x0113;
	public static final short CD_NOSUPPORT                              		= 0x0105;
	public static final short CD_BADVALUE                               		= 0x0107;
	public static final short CD_LENGTH                                 		= 0x010B;
	public static final short CD_HEADER                                 		= 0x0101;
	public static final short CD_LONGDSS                                		= 0x010C;
	public static final short CD_FORMAT                                 		= 0x0104;
	public static final short CD_CPNTNFD								 		= 0x010E;
		
	// CCSID constants
	public static final int QTDSQL370                                   		= 0x0001;
	/**
	 * The four QTDSQL values run from 1 to 4 and are ints, unlike the short code points further
	 * down.
	 */
	public static final int QTDSQL400                                   		= 0x0002;
	public static final int QTDSQLX86                                   		= 0x0003;

	public static final int QTDSQLASC                                   		= 0x0004;

	/**
	 * In decimal ASSBC is 819, and ASDBC and ASMBC are both 1200. Because those two are equal, a
	 * lookup keyed by value cannot tell them apart.
	 */
	public static final int ASSBC                                       		= 0x0333;
	public static final int ASDBC                                       		= 0x04B0;
	public static final int ASMBC                                       		= 0x04B0;

	/**
	 * In decimal PCSBC is 850, PCDBC is 301 and PCMBC is 932.
	 */
	public static final int PCSBC                                       		= 0x0352;
	public static final int PCDBC                                       		= 0x012D;
	public static final int PCMBC                                       		= 0x03A4;

	/**
	 * In decimal MFSBC is 500, MFDBC is 300 and MFMBC is 930.
	 */
	public static final int MFSBC                                       		= 0x01F4;
	public static final int MFDBC                                       		= 0x012C;
	public static final int MFMBC                                       		= 0x03A2;

	// SQLERROR reply constants
	public static final int ERRORSVRCOD                                 		= 0x0008;

	/**
	 * 0x0000FFFF is 65535, the largest unsigned 16-bit value.
	 */
	public static final int MAXALLOC                                    		= 0x0000FFFF;
	/**
	 * 0x7FFF is 32767, the largest value that fits in 15 bits; it has the same bits as LLMASK.
	 */
	public static final int MAXLL                                       		= 0x00007FFF;

	// DSS constants
	public static final short DDMGDSID                                  		= (short)0xD0;
	/**
	 * REQDSS, RPYDSS, OBJDSS and DSSTYPE5 all fit in the low four bits, so (flags & TYPMASK) picks
	 * one out of a byte that also carries CHNMASK or CORMASK. For example, 0x51 & 0x0F gives 1,
	 * which is REQDSS.
	 */
	public static final short REQDSS                                    		= 0x01;
	public static final short RPYDSS                                    		= 0x02;
	public static final short OBJDSS                                    		= 0x03;
	public static final short DSSTYPE5                                  		= 0x05;
	public static final short TYPMASK                                   		= 0x0F;
	/**
	 * Test a flag with (flags & CHNMASK) != 0. CHNMASK (0x40) and CORMASK (0x10) are separate bits
	 * above the type nibble, so both flags and a type can be set at once.
	 */
	public static final short CHNMASK                                   		= 0x40;
	public static final short CORMASK                                   		= 0x10;
	/**
	 * Masking a 16-bit length with LLMASK drops bit 15 and leaves 0 to 32767; for example, 0x8010
	 * & 0x7FFF is 16.
	 */
	public static final short LLMASK                                    		= (short)0x7FFF;
	/**
	 * This is an int because 0x8000 as a short would be -32768. On a length held in an int, (len &
	 * LLHIBIT) != 0 tells whether bit 15 is set.
	 */
	public static final int LLHIBIT                                    			= 0x00008000;

	// FD:OCA constants
	public static final short FDOCANULL                                 		= (short)0xFF;
	/**
	 * (b & FDOCAHIBIT) != 0 tests the top bit of a byte. 0xFF has that bit set too, so a test for
	 * FDOCANULL must come before a high-bit test wherever the two cases need to be told apart.
	 */
	public static final short FDOCAHIBIT                                		= (short)0x80;

	// chaining and continuation constants
	public static final int NOCHAIN                                     		= 0;
	/**
	 * NOCHAIN, CHAINED and BLKEXEC are the plain ints 0 to 2 and share no bits with CHNMASK (0x40)
	 * or CORMASK (0x10).
	 */
	public static final int CHAINED                                     		= 1;
	public static final int BLKEXEC                                     		= 2;

	/**
	 * EXCSATRD_CHAINED_WITH_SYNCRRD and NOCHAIN_DSSTYPE5 are both 0x03, the same as OBJDSS. Java
	 * rejects duplicate case labels, so a single switch cannot have cases for more than one of
	 * them. CHAINED_DSSTYPE5 is 0x04.
	 */
	public static final short EXCSATRD_CHAINED_WITH_SYNCRRD             		= 0x03;
	public static final short NOCHAIN_DSSTYPE5 									= 0x03;
	public static final short CHAINED_DSSTYPE5 									= 0x04;
	
	// DRDA data type values

	// non-DRDA standard data types
	public static final int DB2_ZONEDDECIMAL                            		= 488;
	/**
	 * As with every NULL-suffixed type below, the nullable code is the base plus one: 488 and 489.
	 */
	public static final int DB2_ZONEDDECIMALNULL                        		= 489;

	// used for varchar, char, varchar FOR BIT DATA, char FOR BIT DATA
	public static final int DRDA_FCS_SIZE                              	 		= 254;
	public static final int DRDA_LVCS_SIZE                              		= 32700;
	public static final int DRDA_VCS_SIZE                               		= 32672;
	/**
	 * DRDA_BF8_SIZE, DRDA_BF4_SIZE, DRDA_I4_SIZE and DRDA_I2_SIZE are 8, 4, 4 and 2, equal to the
	 * byte widths of Java double, float, int and short.
	 */
	public static final int DRDA_BF8_SIZE                               		= 8;
	public static final int DRDA_BF4_SIZE                               		= 4;
	public static final int DRDA_FD_SIZE                                		= 0;
	public static final int DRDA_I4_SIZE                                		= 4;
	public static final int DRDA_I2_SIZE                               	 		= 2;
	public static final int DRDA_D_SIZE                                 		= 10;
	public static final int DRDA_T_SIZE                                 		= 8;
	public static final int DRDA_TS_SIZE                                		= 26;
	public static final int DRDA_TS_NANOS                               		= 6;

	/**
	 * Same value as MAXALLOC (0xFFFF). It is an int, and narrowing it to a short turns it into -1.
	 */
	public static final int FOR_BIT_DATA                                		= 65535;

	/**
	 * Every name ending in NULL is its base code plus one, so the low bit marks the nullable form.
	 * (code & ~1) gives the base and (code | 1) the nullable code; for example, 497 & ~1 is 496,
	 * DB2_INTEGER. DB2_COBOL and DB2_COBOLIDX (504, 505) pair the same way, while DB2_FDODESC
	 * (386) has no partner.
	 */
	public static final int DB2_DATE                                    		= 384;
	public static final int DB2_DATENULL                                		= 385;
	public static final int DB2_FDODESC                                 		= 386;
	public static final int DB2_TIME                                    		= 388;
	public static final int DB2_TIMENULL                                		= 389;
	public static final int DB2_TIMESTAMP                               		= 392;
	public static final int DB2_TIMESTAMPNULL                           		= 393;
	public static final int DB2_BLOB                                    		= 404;
	public static final int DB2_BLOBNULL                                		= 405;
	public static final int DB2_CLOB                                    		= 408;
	public static final int DB2_CLOBNULL                                		= 409;
	public static final int DB2_CHAR                                    		= 452;
	public static final int DB2_CHARNULL                                		= 453;
	public static final int DB2_LONGVARCHAR                             		= 456;
	public static final int DB2_LONGVARCHARNULL                         		= 457;
	/**
	 * The list is not in numeric order here: DB2_VARCHAR (448) comes after DB2_LONGVARCHAR (456),
	 * so rely on names, not position.
	 */
	public static final int DB2_VARCHAR                                 		= 448;
	public static final int DB2_VARCHARNULL                             		= 449;
	public static final int DB2_GRAPHIC                                 		= 468;
	public static final int DB2_GRAPHICNULL                             		= 469;
	public static final int DB2_LONGVARGRAPHIC                          		= 472;
	public static final int DB2_LONGVARGRAPHICNULL                      		= 473;
	public static final int DB2_VARGRAPHIC                              		= 464;
	public static final int DB2_VARGRAPHICNULL                          		= 465;
	public static final int DB2_FLOAT                                   		= 480;
	public static final int DB2_FLOATNULL                               		= 481;
	public static final int DB2_DECIMAL                                 		= 484;
	public static final int DB2_DECIMALNULL                             		= 485;
	public static final int DB2_LARGEINTEGER                            		= 492;
	public static final int DB2_LARGEINTEGERNULL                        		= 493;
	public static final int DB2_INTEGER                                 		= 496;
	public static final int DB2_INTEGERNULL                             		= 497;
	public static final int DB2_SMALLINTEGER                            		= 500;
	public static final int DB2_SMALLINTEGERNULL                        		= 501;
	public static final int DB2_COBOL                                   		= 504;
	public static final int DB2_COBOLIDX                                		= 505;
	/**
	 * Codes jump from 505 to 904 here, so the full set spans 384 to 965.
	 */
	public static final int DB2_ROWID                                   		= 904;
	public static final int DB2_ROWIDNULL                               		= 905;
	public static final int DB2_BLOB_LOCATOR                            		= 960;
	public static final int DB2_BLOBNULL_LOCATOR                        		= 961;
	public static final int DB2_CLOB_LOCATOR                            		= 964;
	public static final int DB2_CLOBNULL_LOCATOR                        		= 965;

	/**
	 * For every pair from DRDA_I4 to DRDA_NOCS, the N-prefixed code is one above its base, so the
	 * low bit again marks the nullable form. For example, DRDA_NVCS 0x33 equals DRDA_VCS 0x32 | 1.
	 */
	public static final short DRDA_I4                                   		= 0x02;
	public static final short DRDA_NI4                                  		= 0x03;
	public static final short DRDA_I2                                   		= 0x04;
	public static final short DRDA_NI2                                  		= 0x05;
	public static final short DRDA_BF8                                  		= 0x0a;
	public static final short DRDA_NBF8                                 		= 0x0b;
	public static final short DRDA_BF4                                  		= 0x0c;
	public static final short DRDA_NBF4                                 		= 0x0d;
	public static final short DRDA_FD                                   		= 0x0e;
	public static final short DRDA_NFD                                  		= 0x0f;
	public static final short DRDA_ZD                                   		= 0x10;
	public static final short DRDA_NZD                                  		= 0x11;
	public static final short DRDA_I8                                   		= 0x16;
	public static final short DRDA_NI8                                  		= 0x17;
	public static final short DRDA_OBL                                  		= 0x18;
	public static final short DRDA_NOBL                                 		= 0x19;
	public static final short DRDA_OCL                                  		= 0x1a;
	public static final short DRDA_NOCL                                 		= 0x1b;
	public static final short DRDA_D                                    		= 0x20;
	public static final short DRDA_ND                                   		= 0x21;
	public static final short DRDA_T                                    		= 0x22;
	public static final short DRDA_NT                                   		= 0x23;
	public static final short DRDA_TS                                   		= 0x24;
	public static final short DRDA_NTS                                  		= 0x25;
	public static final short DRDA_FB                                   		= 0x26;
	public static final short DRDA_NFB                                  		= 0x27;
	public static final short DRDA_VB                                   		= 0x28;
	public static final short DRDA_NVB                                  		= 0x29;
	public static final short DRDA_LVB                                  		= 0x2a;
	public static final short DRDA_NLVB                                 		= 0x2b;
	public static final short DRDA_FCS                                  		= 0x30;
	public static final short DRDA_NFCS                                 		= 0x31;
	public static final short DRDA_VCS                                  		= 0x32;
	public static final short DRDA_NVCS                                 		= 0x33;
	public static final short DRDA_LVCS                                 		= 0x34;
	public static final short DRDA_NLVCS                                		= 0x35;
	public static final short DRDA_FCD                                  		= 0x36;
	public static final short DRDA_NFCD                                 		= 0x37;
	public static final short DRDA_VCD                                  		= 0x38;
	public static final short DRDA_NVCD                                 		= 0x39;
	public static final short DRDA_LVCD                                 		= 0x3a;
	public static final short DRDA_NLVCD                                		= 0x3b;
	public static final short DRDA_FCM                                  		= 0x3c;
	public static final short DRDA_NFCM                                 		= 0x3d;
	public static final short DRDA_VCM                                  		= 0x3e;
	public static final short DRDA_NVCM                                 		= 0x3f;
	public static final short DRDA_LVCM                                 		= 0x40;
	public static final short DRDA_NLVCM                                		= 0x41;
	/**
	 * As shorts, 0xc8 to 0xcb are 200 to 203. A byte with these bits is negative (0xc8 is -56), so
	 * a byte read from a stream must be masked with 0xFF before it can match.
	 */
	public static final short DRDA_OB                                   		= 0xc8;
	public static final short DRDA_NOB                                  		= 0xc9;
	public static final short DRDA_OCS                                  		= 0xca;
	public static final short DRDA_NOCS                                 		= 0xcb;
	public static final short DRDA_RI                                   		= 0x1e;
	public static final short DRDA_NRI                                  		= 0x1e;

	// code pt constants

	public static final short CPNT_AGENT                                		= 0x1403;
	public static final short CPNT_BNDCHKEXS                            		= 0x211b;
	public static final short CPNT_BNDCRTCTL                            		= 0x211d;
	public static final short CPNT_BNDEXPOPT                            		= 0x2130;
	public static final short CPNT_CCSIDDBC                             		= 0x119d;
	public static final short CPNT_CCSIDMBC                             		= 0x119e;
	public static final short CPNT_CCSIDSBC                             		= 0x119c;
	public static final short CPNT_CCSIDMGR                             		= 0x14cc;
	public static final short CPNT_CMNAPPC                              		= 0x1444;
	public static final short CPNT_CMNTCPIP                             		= 0x1474;
	public static final short CPNT_CODPNT                               		= 0x000c;
	public static final short CPNT_CNNTKN                               		= 0x1070;
	public static final short CPNT_CRRTKN                               		= 0x2135;
	public static final short CPNT_DECDELPRD                            		= 0x243c;
	public static final short CPNT_DECPRC                               		= 0x2106;
	public static final short CPNT_DEPERRCD                             		= 0x119b;
	public static final short CPNT_DFTRDBCOL                            		= 0x2128;
	public static final short CPNT_DSCERRCD                             		= 0x2101;
	public static final short CPNT_DSCSQLSTT                            		= 0x2008;
	public static final short CPNT_DSCRDBTBL                            		= 0x2012;
	public static final short CPNT_DTALCKST                             		= 0x115c;
	public static final short CPNT_EXTNAM                               		= 0x115e;
	public static final short CPNT_FDODSCOFF                            		= 0x2118;
	public static final short CPNT_FDOPRMOFF                            		= 0x212b;
	public static final short CPNT_FDOTRPOFF                            		= 0x212a;
	public static final short CPNT_FORGET                               		= 0x1186;
	public static final short CPNT_FRCFIXROW                            		= 0x2410;
	public static final short CPNT_IPADDR                               		= 0x11e8;
	public static final short CPNT_LMTBLKPRC                            		= 0x2417;
	public static final short CPNT_LOGNAME                              		= 0x1184;
	public static final short CPNT_LOGTSTMP                             		= 0x1185;
	public static final short CPNT_MAXSCTNBR                            		= 0x2127;
	public static final short CPNT_MAXRSLCNT							 		= 0x2140;    
	public static final short CPNT_MAXBLKEXT                            		= 0x2141;
	public static final short CPNT_MGRLVLLS                             		= 0x1404;
	public static final short CPNT_NBRROW                               		= 0x213A;
	public static final short CPNT_OUTEXP                               		= 0x2111;
	public static final short CPNT_OUTOVROPT                            		= 0x2147;
	public static final short CPNT_PASSWORD                             		= 0x11a1;
	public static final short CPNT_PKGATHOPT                            		= 0x211e;
	public static final short CPNT_PKGDFTCC                             		= 0x119a;
	public static final short CPNT_PKGDFTCST                            		= 0x2125;
	public static final short CPNT_PKGISOLVL                            		= 0x2124;
	public static final short CPNT_ISOLVLCHG							 		= 0x2441;
	/**
	 * The five ISOLVL values run consecutively from 0x2441 to 0x2445, so a range test covers them;
	 * CPNT_PKGISOLVL sits elsewhere at 0x2124.
	 */
	public static final short CPNT_ISOLVLCS								 		= 0x2442;
	public static final short CPNT_ISOLVLALL							 		= 0x2443;
	public static final short CPNT_ISOLVLRR							 			= 0x2444;
	public static final short CPNT_ISOLVLNC							 			= 0x2445;
	public static final short CPNT_PKGNAM                               		= 0x210a;
	public static final short CPNT_PKGNAMCSN                            		= 0x2113;
	public static final short CPNT_PKGNAMCT                             		= 0x2112;
	public static final short CPNT_PKGOWNID                             		= 0x2131;
	public static final short CPNT_PKGRPLOPT                            		= 0x211c;
	public static final short CPNT_PKGRPLVRS                            		= 0x212D;
	public static final short CPNT_PKGSNLST                             		= 0x2139;
	public static final short CPNT_PRCCNVCD                             		= 0x113f;
	public static final short CPNT_PRCNAM                               		= 0x2138;
	public static final short CPNT_PRDID                                		= 0x112e;
	public static final short CPNT_PRDDTA                               		= 0x2104;
	public static final short CPNT_PSSWRD                               		= 0x11b4;
	/**
	 * CPNT_QRYRELSCR, CPNT_QRYROWNBR and CPNT_QRYRFRTBL are consecutive, 0x213C to 0x213E.
	 */
	public static final short CPNT_QRYRELSCR                            		= 0x213C;
	public static final short CPNT_QRYROWNBR                            		= 0x213D;
	public static final short CPNT_QRYRFRTBL                            		= 0x213E;
	public static final short CPNT_QRYBLKCTL                            		= 0x2132;
	public static final short CPNT_QRYBLKSZ                             		= 0x2114;
	public static final short CPNT_QRYDSC                               		= 0x241a;
	public static final short CPNT_QRYDTA                               		= 0x241b;
	public static final short CPNT_QRYPRCTYP                            		= 0x2102;
	public static final short CPNT_RDB                                  		= 0x240f;
	public static final short CPNT_RDBACCCL                             		= 0x210f;
	public static final short CPNT_RDBALWUPD                            		= 0x211a;
	public static final short CPNT_RDBCMTOK                             		= 0x2105;
	public static final short CPNT_RDBINTTKN                            		= 0x2103;
	public static final short CPNT_RDBNAM                               		= 0x2110;
	public static final short CPNT_RDBRLSOPT                            		= 0x2129;
	public static final short CPNT_RLSCONV                              		= 0x119f;
	public static final short CPNT_RSCNAM                               		= 0x112d;
	public static final short CPNT_RSCTYP                               		= 0x111f;
	public static final short CPNT_RSNCOD                               		= 0x1127;
	public static final short CPNT_RSYNCTYP                             		= 0x11ea;
	public static final short CPNT_RSYNCMGR                             		= 0x14c1;
	public static final short CPNT_RSLSETFLG							 		= 0x2142;
	public static final short CPNT_RTNSQLDA                             		= 0x2116;
	public static final short CPNT_SECCHK                               		= 0x106e;
	public static final short CPNT_SECCHKCD                             		= 0x11a4;
	public static final short CPNT_SECMEC                               		= 0x11a2;
	public static final short CPNT_SECMGR                               		= 0x1440;
	public static final short CPNT_SECMGRNM                             		= 0x1196;
	public static final short CPNT_SECTKN                               		= 0x11dc;
	public static final short CPNT_SNAADDR                              		= 0x11e9;
	public static final short CPNT_SQLAM                                		= 0x2407;
	public static final short CPNT_SQLCINRD                            		 	= 0x240b;
	public static final short CPNT_SQLRSLRD								 		= 0x240e;
	public static final short CPNT_SQLCSRHLD                            		= 0x211f;
	public static final short CPNT_SQLSTTNBR                             		= 0x2117;
	public static final short CPNT_SQLOBJNAM							 		= 0x243e;
	public static final short CPNT_SRVCLSNM                             		= 0x1147;
	public static final short CPNT_SRVDGN                               		= 0x1153;
	public static final short CPNT_SRVLST                               		= 0x244e;
	public static final short CPNT_SRVNAM                               		= 0x116d;
	public static final short CPNT_SRVRLSLV                             		= 0x115a;
	public static final short CPNT_STRDELAP                             		= 0x2426;
	public static final short CPNT_STTDATFMT                            		= 0x2122;
	public static final short CPNT_STTDECDEL                            		= 0x2121;
	public static final short CPNT_STTSTRDEL                            		= 0x2120;
	public static final short CPNT_STTTIMFMT                            		= 0x2123;
	public static final short CPNT_SVRCOD                               		= 0x1149;
	public static final short CPNT_SYNCPTMGR                            		= 0x14c0;
	public static final short CPNT_SYNCTYPE                             		= 0x1187;
	public static final short CPNT_SYNCRRD                              		= 0x126d;
	public static final short CPNT_SYNERRCD                             		= 0x114a;
	public static final short CPNT_TCPHOST                              		= 0x11dd;
	public static final short CPNT_UOWDSP                               		= 0x2115;
	public static final short CPNT_UOWID                                		= 0x11aa;
	public static final short CPNT_UOWSTATE                             		= 0x11ac;
	public static final short CPNT_USRID                                		= 0x11a0;
	public static final short CPNT_VRSNAM                               		= 0x1144;

	/**
	 * Every value from here through CPNT_REBIND lies in 0x10xx or 0x20xx.
	 */
	public static final short CPNT_EXCSAT                               		= 0x1041;
	public static final short CPNT_ACCSEC                               		= 0x106d;
	public static final short CPNT_ACCRDB                               		= 0x2001;
	/**
	 * The 0X prefix here and on the next line means the same as 0x in Java.
	 */
	public static final short CPNT_PRPSQLSTT							 		= 0X200d;
	public static final short CPNT_EXCSQLSTT                            		= 0X200b;
	public static final short CPNT_OPNQRY                               		= 0x200c;
	public static final short CPNT_CNTQRY                               		= 0x2006;
	public static final short CPNT_CLSQRY                               		= 0x2005;
	public static final short CPNT_EXCSQLIMM                            		= 0x200a;
	public static final short CPNT_RDBCMM                               		= 0x200e;
	public static final short CPNT_RDBRLLBCK                            		= 0x200f;
	public static final short CPNT_BGNBND                               		= 0x2002;
	public static final short CPNT_BNDSQLSTT                            		= 0x2004;
	public static final short CPNT_ENDBND                               		= 0x2009;
	public static final short CPNT_DRPPKG                               		= 0x2007;
	public static final short CPNT_REBIND                               		= 0x2010;
	public static final short CPNT_EXCSATRD                             		= 0x1443;
	public static final short CPNT_ACCSECRD                             		= 0x14ac;
	public static final short CPNT_FDODTA                               		= 0x147a;
	public static final short CPNT_FDODSC                               		= 0x0010;
	public static final short CPNT_SQLCARD                              		= 0x2408;
	public static final short CPNT_SQLDARD                              		= 0x2411;
	public static final short CPNT_SQLDTA                               		= 0x2412;
	public static final short CPNT_SQLDTARD                             		= 0x2413;
	public static final short CPNT_SQLSTT                               		= 0x2414;
	/**
	 * These two share the 0x22xx range with the RM-suffixed names in the block below.
	 */
	public static final short CPNT_RDBUPDRM                             		= 0x2218;
	public static final short CPNT_RSLSETRM								 		= 0x2219;
	public static final short CPNT_SQLSTTVRB                            		= 0x2419;

	public static final short CPNT_TYPDEFNAM                            		= 0x002F;
	public static final short CPNT_TYPDEFOVR                            		= 0x0035;

	/**
	 * Every name in this block ends in RM, and every value lies in 0x12xx or 0x22xx. The high byte
	 * therefore separates the two sets; for example, CPNT_SECCHKRM 0x1219 >> 8 is 0x12.
	 */
	public static final short CPNT_ABNUOWRM                             		= 0x220d;
	public static final short CPNT_ACCRDBRM                             		= 0x2201;
	public static final short CPNT_AGNPRMRM                             		= 0x1232;
	public static final short CPNT_BGNBNDRM                             		= 0x2208;
	public static final short CPNT_SECCHKRM                             		= 0x1219;
	public static final short CPNT_CMDATHRM                             		= 0x121c;
	public static final short CPNT_CMDCHKRM                             		= 0x1254;
	public static final short CPNT_CMDNSPRM                             		= 0x1250;
	public static final short CPNT_DSCINVRM                             		= 0x220a;
	public static final short CPNT_DTAMCHRM                             		= 0x220e;
	public static final short CPNT_ENDQRYRM                             		= 0x220b;
	public static final short CPNT_ENDUOWRM                             		= 0x220c;
	public static final short CPNT_MGRDEPRM                             		= 0x1218;
	public static final short CPNT_MGRLVLRM                             		= 0x1210;
	public static final short CPNT_OBJNSPRM                             		= 0x1253;
	public static final short CPNT_OPNQFLRM                             		= 0x2212;
	public static final short CPNT_OPNQRYRM                             		= 0x2205;
	public static final short CPNT_PKGBNARM                             		= 0x2206;
	public static final short CPNT_PKGBPARM                             		= 0x2209;
	public static final short CPNT_PRCCNVRM                             		= 0x1245;
	public static final short CPNT_PRMNSPRM                             		= 0x1251;
	public static final short CPNT_QRYNOPRM                             		= 0x2202;
	public static final short CPNT_QRYPOPRM                             		= 0x220f;
	public static final short CPNT_RDBACCRM                             		= 0x2207;
	public static final short CPNT_RDBAFLRM                             		= 0x221A;
	public static final short CPNT_RDBATHRM                             		= 0x2203;
	public static final short CPNT_RDBNACRM                             		= 0x2204;
	public static final short CPNT_RDBNFNRM                             		= 0x2211;
	public static final short CPNT_RSCLMTRM                             		= 0x1233;
	public static final short CPNT_SQLERRRM                             		= 0x2213;
	public static final short CPNT_SYNTAXRM                             		= 0x124c;
	public static final short CPNT_TRGNSPRM                             		= 0x125f;
	public static final short CPNT_VALNSPRM                             		= 0x1252;

 }
