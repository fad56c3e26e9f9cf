/*
 * Wraps one JDBC connection to a message-queue database and carries each outgoing message through
 * its life cycle: rows in the send table get their stat updated as they are sent, report results
 * are written back, and finished rows are copied into a result table and then deleted. The
 * constructor picks the MT sender or MO receiver configuration, and setDbmsInfo then fixes the
 * database type code (1 to 8) and the connection URL that later methods switch on to choose the
 * driver, the current-time function and the date syntax. connect must succeed before queries run,
 * and close nulls the connection. Result moves resolve the log table name per message; when the
 * insert reports that table missing, they create it from a script under prjHome/sql/<alias> and
 * retry once. Split messages whose pseq names an original row also advance report counters on that
 * original row and, for send type 2, on the per-recipient dongbo row, and the original is moved
 * once all parts have reported.
 */
package com.client.messaging.lib.dbms;

import com.client.messaging.lib.common.MOConfig;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.ServiceConfig;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.info.LOCALERRCODE;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.log.moLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonDbms
{
    public final static int MT = 0;
    public final static int MO = 1;
    /**
     * SMS, MMS and Kakao are passed as msgKind: isSpamNumber binds the number as text to msg_type
     * in the block table, and moveTimeoutData maps each kind to its own set of send-table msg_type
     * codes. SMS shares the value 1 with MO.
     */
    public final static int SMS = 1;
    public final static int MMS = 2;
    public final static int Kakao = 3;

    protected String prjHome = null;
    protected String host = null;
    protected String SID = null;
    protected String loginID = null;
    protected String loginPass = null;
    protected String svcPort = null;
    protected String dbName = null;
    protected String sockName = null;
    protected String conUrl = null;
    protected String charSet = null;
    protected String dbmsAliasName = null;
    protected String modFunc = null;		// "dbo.mod" (default)
    /**
     * The single connection opened by connect and nulled by close; many methods test it for null
     * and return -1, but the lookup helpers and getRequestDate use it directly.
     */
    protected Connection dbCon = null;
    /**
     * Becomes 1 when moveReport is anything but "2". setLogTableName(msgKey) looks up the
     * message's request date for the table month only when this is not 2. MO instances keep the
     * initial 2.
     */
    protected int saveResult = 2;
    /**
     * With 0, moveLogTable(key) does nothing, while moveLogTable(key,result) and moveMSGResult
     * update the send row in place. Any other value copies rows into the result table and deletes
     * them from the send table.
     */
    protected int logKind;
    /**
     * Recomputed by setLogTableName before each move, so it names the table for the message being
     * processed; createTable("log") also creates whatever name it holds at that moment.
     */
    protected String logTableName = null;
    protected String sendTableName = null;
    protected String blockTableName = null;
    protected String dongboTableName = null;
    /**
     * Set only by setMOTableName, which createTable("mo") calls before running its scripts.
     */
    protected String MOTableName = null;
    /**
     * 0 selects the single mo_queue table; any other value selects a monthly mo_queue_yyyyMM table
     * (see setMOTableName).
     */
    protected int moKind;
    // 1:oracle 2:mysql 3:mssql 4:sybase 5:db2 6:informix 7:tibero 8:postgres
    protected int dbmsType = 0;
    protected gLogger mLog = null;
    /**
     * Epoch seconds of the last successful keep-alive query, seeded in setDbmsInfo; sendLinker
     * skips its ping while this value is under ten seconds old.
     */
    protected long lastDbmsJobTime;

    /**
     * configVar is set only on the MT path and moConfigVar only on the MO path; each stays null on
     * the other path, which is why connect and createTable test configVar for null.
     */
    protected ReadConfig configVar = null;
    protected MOConfig moConfigVar = null;
    protected ServiceConfig serviceConfig = null;

    // 모바일 오피스 사용시에만, 추가컬럼 사용하도록 설정
    protected String expandColumns = null;
    /**
     * 1 on the MO receiver path and 0 on the MT sender path; setDbmsInfo reads it to choose which
     * config supplies the Informix server name and the PostgreSQL schema.
     */
    protected int mtmo = 0;

    /**
     * Holds the counters of one split message group. Read from the original row, cnt is dcnt,
     * repcnt is repcnt, and dkey and send_type are filled. Read from the dongbo row, only cnt
     * (scnt) and repcnt (srepcnt) are filled and the two strings stay null.
     */
    private class SplitInfo {
        public int cnt;
        public int repcnt;
        public String dkey;
        public String sendType;

        @Override
        public String toString() {
            return "SplitInfo [cnt=" + cnt + ", repcnt=" + repcnt + ", dkey="
                    + dkey + ", sendType=" + sendType + "]";
        }
    }

    /**
     * nLogger -1 selects the MO receiver path with MOConfig and the MO logger; any other value
     * selects the MT sender path with ReadConfig and the logger GetLogger returns for that number.
     * Only the MT path sets the send, block and dongbo table names, modFunc and expandColumns, so
     * on an MO instance those fields stay null.
     */
    public CommonDbms(String prjHome, int nLogger)
    {
    	serviceConfig = ServiceConfig.getInstance();
        if(nLogger == -1)
        {		// MO Receiver

            mtmo = 1;
            moConfigVar = MOConfig.getInstance();
            mLog = moLogger.getInstance();
            moKind = moConfigVar.iMoKind;

            // The connect URL is trimmed on both paths so that setDbmsInfo's length check sees the
            // configured URL without surrounding spaces.
            setDbmsInfo(moConfigVar.dbmsType, moConfigVar.dbmsHost, moConfigVar.dbmsPort, moConfigVar.dbmsName,
                    moConfigVar.dbmsUser, moConfigVar.dbmsPass, moConfigVar.charSet, moConfigVar.getHomeDir(), moConfigVar.dbmsConnectUrl.trim());
        }
        else
        { 			// MT Sender
        	
            mtmo = 0;
            configVar = ReadConfig.getInstance();
            logKind = configVar.iLogKind;
            mLog = GetLogger.get(nLogger);
            // moveReport "2" keeps saveResult at 2, which keeps the result table on the current
            // month; any other value gives 1 and makes setLogTableName look up each message's
            // request month.
            if(configVar.moveReport.equals("2")) saveResult = 2;
            else saveResult = 1;

            setDbmsInfo(configVar.dbmsType, configVar.dbmsHost, configVar.dbmsPort, configVar.dbmsName,
                    configVar.dbmsUser, configVar.dbmsPass, configVar.charSet, configVar.getHomeDir(), configVar.dbmsConnectUrl.trim());

        	System.out.println("=========> modFunc=[" + configVar.modFunction + "]");
        	
        	// ----------------------------------------------------
        	// mod 함수 지정, 미지정시 dbo.mod 기본값 사용		          
			if (configVar.modFunction.equalsIgnoreCase("null")
					|| configVar.modFunction.length() < 1) {
				// The literal text "null" counts as unset, just like an empty string, so either
				// one yields dbo.mod.
				modFunc = "dbo.mod";
			} else {
				modFunc = configVar.modFunction;
			}
            // ----------------------------------------------------
			
            // -----------------------------------------------------------------------
            // 모바일오피스 추가 컬럼 관련
            expandColumns = "";
            // expandColumns must start empty because setExpandColumn appends to it. Its result
            // ends with a comma so it can sit directly before ext_col0 in the insert column lists
            // of the move methods.
            setExpandColumn();
            // -----------------------------------------------------------------------

            sendTableName = configVar.sendTableName;
            blockTableName = configVar.blockTableName;
            dongboTableName = configVar.dongboTableName;

            // An empty configured send table name falls back to msg_queue; the block and dongbo
            // names get no fallback.
            if(sendTableName.length() < 1)
                sendTableName = "msg_queue";
        }
    }

    //------------------------------------------------------------------------------------
    // 모바일 오피스 사용시 사용되는 메세지 테이블 추가 컬럼 차수를 설정함
    //
    private void setExpandColumn() {

        // Each of the five configured columns is trimmed and appended, comma-separated in order 1
        // to 5, only when it is non-empty. Blank slots are skipped, so column1 "a" and column3 "b"
        // with the rest blank give "a,b" at this point.
        if(configVar.expandColumn1.trim().length() > 0) {	// 모바일오피스 추가컬럼사용시에만 유효함

            if(expandColumns.length() > 0) expandColumns += ",";
            expandColumns += configVar.expandColumn1.trim();

        }

        if(configVar.expandColumn2.trim().length() > 0) {	// 모바일오피스 추가컬럼사용시에만 유효함

            if(expandColumns.length() > 0) expandColumns += ",";
            expandColumns += configVar.expandColumn2.trim();

        }

        if(configVar.expandColumn3.trim().length() > 0) {	// 모바일오피스 추가컬럼사용시에만 유효함

            if(expandColumns.length() > 0) expandColumns += ",";
            expandColumns += configVar.expandColumn3.trim();

        }

        if(configVar.expandColumn4.trim().length() > 0) {	// 모바일오피스 추가컬럼사용시에만 유효함

            if(expandColumns.length() > 0) expandColumns += ",";
            expandColumns += configVar.expandColumn4.trim();

        }

        if(configVar.expandColumn5.trim().length() > 0) {	// 모바일오피스 추가컬럼사용시에만 유효함

            if(expandColumns.length() > 0) expandColumns += ",";
            expandColumns += configVar.expandColumn5.trim();

        }

        // The trailing comma lets the list be spliced directly ahead of ext_col0. With no columns
        // configured nothing is added and the string stays empty; the example above ends as
        // "a,b,".
        if(expandColumns.length() > 0) expandColumns += ",";

    }
    //------------------------------------------------------------------------------------

    protected void setDbmsInfo(String strDbmsType, String host, String port, String SID,
                               String loginID, String loginPass, String charSet, String prjHome, String dbmsConnectUrl)
    {
        // The connection fields are stored as given. The type name below is matched trimmed and
        // case-insensitively, and a name outside the eight leaves dbmsType unchanged (0 on a fresh
        // instance).
        this.host = host;
        this.SID = SID;
        this.loginID = loginID;
        this.loginPass = loginPass;
        this.charSet = charSet;
        this.prjHome = prjHome;
        this.conUrl = dbmsConnectUrl;

        if(strDbmsType.trim().equalsIgnoreCase("oracle"))
        {
            dbmsType = 1;
            // Port defaults apply only when the port is null, not when it is an empty string, and
            // they change only the local variable used to build the URL.
            if(port == null) port = "1521";		// oracle 기본 port
            dbmsAliasName = "oracle";
        }
        else if(strDbmsType.trim().equalsIgnoreCase("mysql"))
        {
            dbmsType = 2;
            if(port == null) port = "3306";		// mysql 기본 port
            // This euc-kr default reaches only the local charSet used in the MySQL URL; the
            // charSet field was already assigned above and keeps the configured value, which may
            // be null.
            if(charSet == null) charSet = "euc-kr";
            dbmsAliasName = "mysql";
        }
        else if(strDbmsType.trim().equalsIgnoreCase("mssql"))
        {
            dbmsType = 3;
            if(port == null) port = "1433";		// mssql 기본 port
            dbmsAliasName = "mssql";
        }

        else if(strDbmsType.trim().equalsIgnoreCase("sybase"))
        {
            dbmsType = 4;
            if(port == null) port = "5000";		// sybase 기본 port
            dbmsAliasName = "sybase";
        }

        else if(strDbmsType.trim().equalsIgnoreCase("db2"))
        {
            dbmsType = 5;
            if(port == null) port = "50000";	// db2 기본 port
            dbmsAliasName = "db2";
        }
        else if(strDbmsType.trim().equalsIgnoreCase("informix"))
        {
            dbmsType = 6;
            if(port == null) port = "9091";		// informix 기본 port
            dbmsAliasName = "informix";
        }
        else if(strDbmsType.trim().equalsIgnoreCase("tibero"))
        {
            dbmsType = 7;
            if(port == null) port = "8629";		// tibero 기본 port
            dbmsAliasName = "tibero";
        }
        else if(strDbmsType.trim().equalsIgnoreCase("postgres"))
        {
            dbmsType = 8;
            if(port == null) port = "5432";		// postgresql 기본 port
            dbmsAliasName = "postgres";
        }

        // DB접속 매치 시간 설정
        lastDbmsJobTime = System.currentTimeMillis() / 1000;

        // A configured URL longer than five characters is used verbatim and the per-type building
        // below is skipped, so host, port and SID are then not used for the URL.
        if(conUrl.length() > 5) return;			// url 이미 지정되어 있으면 재편집하지 않음
        													   
        // When dbmsType is 0 no case matches and conUrl stays as configured; connect fails before
        // using it anyway, because no driver name is chosen for that type.
        switch(dbmsType)
        {
            case 1:
                // URL : "jdbc:oracle:thin:@[host]:[port]:[SID]"
							conUrl = "jdbc:oracle:thin:@"+host+":"+port+":"+SID;
                break;
            case 2:
                conUrl = "jdbc:mysql://"+host+":"+port+"/"+SID;
                // The local charSet was defaulted for MySQL above, so this check always passes
                // here, giving a URL ending in ?characterEncoding=euc-kr when no charset was
                // configured.
                if (charSet != null) {
					conUrl += "?characterEncoding=" + charSet;
				}
                break;
            case 3:
                conUrl = "jdbc:jtds:sqlserver://"+host+":"+port+"/"+SID+
                        ";SelectMethod=cursor";
                break;
            case 4:
                conUrl = "jdbc:jtds:sybase://"+host+":"+port+"/"+SID+
                        ";charset="+charSet;
                break;
            case 5:
                conUrl = "jdbc:db2://"+host+":"+port+"/"+SID;
                break;
            case 6:
							  // The Informix server name comes from the MO config when mtmo is 1,
							  // and from the MT config otherwise.
							  conUrl = "jdbc:informix-sqli://"+host+":"+port+"/"+SID+":INFORMIXSERVER="+(mtmo == 1 ? moConfigVar.srvName : configVar.srvName);
                break;
            case 7:
							conUrl = "jdbc:tibero:thin:@"+host+":"+port+":"+SID;
                break;
            case 8:
                // URL : "jdbc:postgresql://[host]:[port]/[databasename]"
                // 문자열 파라미터는 타입 없이 보내고(stringtype=unspecified), schema 가 지정되었으면 &currentSchema= 를 붙여준다
                String sname = null;
				if(mtmo == 0) sname = configVar.schemaName;
				else if (mtmo == 1) sname = moConfigVar.schemaName;
				// With schema s1 the URL ends in ?stringtype=unspecified&currentSchema=s1; with a
				// null or empty schema only the stringtype parameter is added.
				conUrl = "jdbc:postgresql://"+host+":"+port+"/"+SID+"?stringtype=unspecified"+(((sname==null||sname.length()<=0)) ? "" : "&currentSchema="+sname);
                break;
        }
    }

    /**
     * Overrides both values set during construction without rebuilding conUrl. A different type
     * therefore changes the driver connect loads and the SQL each method builds, while the URL
     * stays as it was built for the original type.
     */
    public void setEnv(int logKind, int dbmsType)
    {
        this.logKind = logKind;
        this.dbmsType = dbmsType;
    }

    public int getDbmsType() { return dbmsType; }

    public int getLogKind() { return logKind; }

    public void setLogKind(int logKind) { this.logKind = logKind; }

    /**
     * 해당 메세지의 request_time을 구해옴
     */
    public String getRequestDate(String msgKey)
    {
        // Builds a per-dialect query for request_time of one mseq. Types 1 and 4 to 7 format the
        // value into digits in SQL, while MySQL and MSSQL return the column as stored and leave
        // formatting to MsgUtil.convertStrDate. PostgreSQL and unknown types have no case, so the
        // method returns null and setLogTableName keeps the current month.
        String SQLCommand = null;

        switch(dbmsType)
        {
            case 1:
                SQLCommand = "select to_char(request_time,'yyyymmddhh24miss') request_time from "+
                        sendTableName+" where mseq=?";
                break;
            case 2:
                SQLCommand = "select request_time from "+sendTableName+" where mseq=?";
                break;
            case 3:
                SQLCommand = "select request_time from "+sendTableName+" where mseq=?";
                break;
            case 4:
                SQLCommand = "select convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)+"+
                        "substring(convert(char(8),request_time,108),4,2)+"+
                        "substring(convert(char(8),request_time,108),7,2)"+
                        " request_time"+
                        " from "+sendTableName+" where mseq=?";
                break;
            case 5:
                SQLCommand = "select to_char(request_time,'yyyymmddhh24miss')"+
                        " request_time from "+sendTableName+" where mseq=?";
                break;
            case 6:
                SQLCommand  = "select to_char(request_time,'%Y%m%d%H%M%S')"+
                        " request_time from "+sendTableName+" where mseq=?";
                break;
            case 7:
                SQLCommand = "select to_char(request_time,'yyyymmddhh24miss')"+
                        " request_time from "+sendTableName+" where mseq=?";
                break;
        }

        if(SQLCommand == null) return null;

        ResultSet rs = null;
        PreparedStatement stmt = null;

        try
        {
            stmt = dbCon.prepareStatement(SQLCommand);
            // toNumber trims the key and parses it as a BigDecimal, so a non-numeric key throws
            // NumberFormatException, the generic catch logs it, and the method returns null.
            stmt.setBigDecimal(1, toNumber(msgKey));
            rs = stmt.executeQuery();
            String reqDate = null;
            // The result of next() is not checked: with no matching row getString throws, and the
            // catch returns null.
            rs.next();
            reqDate = rs.getString("request_time").trim();
            mLog.put("save log reqdate => ["+reqDate+"]");
            // Callers take the first six characters of this text as the yyyyMM table suffix, so
            // the converted date must start with year and month.
            return (MsgUtil.convertStrDate(reqDate).trim());
        }
        catch(SQLException e)
        {
            mLog.put(e);
            return null;
        }
        catch(Exception e)
        {
            mLog.put(e);
            return null;
        }
        finally
        {
            if(rs != null)
                try { rs.close(); }
                catch(SQLException e) {
                    mLog.put(e.getMessage());
                }
            if(stmt != null)
                try { stmt.close(); }
                catch(SQLException e) {
                    mLog.put(e.getMessage());
                }
        }
    }

    public void setMOTableName()
    {
        // The table name depends on the month at call time, so createTable("mo") run in a new
        // month targets a new table.
        if(moKind == 0)
        {
            MOTableName = "mo_queue";
        }
        else
        {
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMM");
            MOTableName = "mo_queue_"+dateFormat.format(new Date());
        }
    }

    public void setLogTableName()
    {
        // Used when the month comes from the clock alone. Both lower- and upper-case yyyymm
        // placeholders are replaced with the current yyyyMM, and mixed-case spellings are left
        // untouched. An empty configured name falls back to msg_result, and msg_result_yyyymm
        // becomes msg_result_ followed by the current six digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        String tmpLogTableName = configVar.rsltTableName;

        if(tmpLogTableName.length() < 1)
            logTableName = "msg_result";
        else
        {
            tmpLogTableName = tmpLogTableName.replaceAll("yyyymm", dateFormat.format(new Date()));
            tmpLogTableName = tmpLogTableName.replaceAll("YYYYMM", dateFormat.format(new Date()));
            logTableName = tmpLogTableName;
        }
    }

    public void setLogTableName(String msgKey)
    {
        // Starts from the current month and replaces it with the message's request month only when
        // the name has a placeholder and saveResult is not 2. A null request date, from a failed
        // query or from PostgreSQL, keeps the current month. A name without a placeholder is used
        // unchanged, and no request-date query is made.
        String lprefix = new SimpleDateFormat("yyyyMM").format(new Date());
        String tmpLogTableName = configVar.rsltTableName;

        if ((tmpLogTableName.indexOf("yyyymm") >= 0)
                || (tmpLogTableName.indexOf("YYYYMM") >= 0)) {
            if (saveResult != 2) {
                String lprefixString = getRequestDate(msgKey);
                if (lprefixString != null) {
                    // A message requested in one month but saved in the next is therefore logged
                    // to the table of its request month, because the suffix comes from the request
                    // date rather than the clock.
                    lprefix = lprefixString.substring(0, 6);
                }
            }
            tmpLogTableName = tmpLogTableName.replaceAll("yyyymm", lprefix);
            tmpLogTableName = tmpLogTableName.replaceAll("YYYYMM", lprefix);
        }
        logTableName = tmpLogTableName;
    }

    public int connect()
    {
        // Works in two phases: it loads the JDBC driver class for dbmsType, then opens the
        // connection with the stored URL and credentials. A failure in either phase is logged and
        // returns -1; success returns 0 with dbCon set.
        String drvName = null;
        try
        {
            switch(dbmsType)
            {
                case 1:
                    drvName = "oracle.jdbc.driver.OracleDriver";
                    break;
                case 2:
                    drvName = "com.mysql.jdbc.Driver";
                    break;
                case 3:
                    drvName = "net.sourceforge.jtds.jdbc.Driver";
                    break;
                case 4:
                    drvName = "net.sourceforge.jtds.jdbc.Driver";
                    break;
                case 5:
                    drvName = "com.ibm.db2.jcc.DB2Driver";
                    break;
                case 6:
                    drvName = "com.informix.jdbc.IfxDriver";
                    break;
                case 7:
                    drvName = "com.tmax.tibero.jdbc.TbDriver";
                    break;
                case 8:
                    drvName = "org.postgresql.Driver";
                    break;
            }
            // With dbmsType outside 1 to 8, drvName stays null and Class.forName(null) throws
            // NullPointerException, which the generic catch turns into -1.
            Class.forName(drvName);
            System.out.println("JDBC Loading OK....");
        }
        catch(ClassNotFoundException e)
        {
            // For PostgreSQL a missing org.postgresql.Driver is retried under the older class
            // name; only when that also fails does connect give up, logging the first exception.
            if(dbmsType == 8)
            {
	             try {
	                     	System.out.println("trying 6.x version postgreSQL driver..");
	                     	Class.forName("postgresql.Driver");
	             } catch(ClassNotFoundException ee) {
	
		                     System.out.println("JDBC Loading Failed!");
		                     e.printStackTrace();
		                     mLog.put(e);
		                     return -1;
	             }
            } else {
                    System.out.println("JDBC Loading Failed!");
                    e.printStackTrace();
                    mLog.put(e);
                    return -1;
            }
        }
        catch(Exception e)
        {
            System.out.println("DBMS Driver loading failed!");
            e.printStackTrace();
            mLog.put(e);
            return -1;
        }

        try
        {
        		System.out.println("conUrl "+conUrl);

            dbCon = DriverManager.getConnection(conUrl,loginID,loginPass);

            System.out.println("DBMS Connect OK....");
            mLog.put("DBMS Connect OK....");

            // Autocommit is on, so each insert, update and delete commits on its own. A result
            // move whose insert succeeds and whose delete fails therefore leaves the message in
            // both tables.
            dbCon.setAutoCommit(true);

            // Informix sessions are set to wait up to five seconds for a lock instead of failing
            // at once. A failure of this statement is only logged, and connect still returns 0.
            if(dbmsType == 6)
            {
                Statement stmt = null;
                String SQLCommand = "SET LOCK MODE TO WAIT 5";
                try
                {
                	stmt = dbCon.createStatement();
                	stmt.executeUpdate(SQLCommand);
                }
                catch(SQLException e)
                {
                	mLog.put(e.getMessage());
                }
                catch(Exception e)
                {
                	mLog.put(e.getMessage());
                }
                finally
                {
                    if(stmt != null)
                    try { stmt.close(); }
                    catch(SQLException e) { mLog.put(e.getMessage()); }
                }
            }

            	else if(dbmsType == 2 && configVar != null
            			&& "yes".equalsIgnoreCase(configVar.mysqlSetnamesEuckr))
            	{
		        		        // Only an MT instance (configVar non-null) with mysqlSetnamesEuckr
		        		        // set to yes issues SET NAMES euckr; an error is logged without
		        		        // failing connect.
		        		        System.out.println("# SET NAMES euckr!");
		        		        mLog.put("# SET NAMES euckr!");

						Statement stmt = null;
						String query = "set names euckr";
	                	try
        	        	{
                		        stmt = dbCon.createStatement();
                		        stmt.execute(query);
	        	        }
        		        catch(SQLException e)
                		{
		                        mLog.put(e.getMessage());
                		}
		                catch(Exception e)
        		        {
        		                mLog.put(e.getMessage());
                		}
		                finally
				{
	                        if(stmt != null)
							try { stmt.close(); }
	                        catch(SQLException e) { mLog.put(e.getMessage()); }
        			}
				}
        }
        catch(SQLException e)
        {
            mLog.put(conUrl);
            mLog.put(drvName);
            System.out.println("Failed to connect!");
            // The password is replaced by a fixed mask before logging, while the URL and login id
            // are logged as they are.
            String logStr = Sprintf.printf("Url[%s] id[%s] pass[%s]",conUrl,loginID,"****");
            mLog.put(logStr);
            mLog.put(e);
            return -1;
        }
        catch(Exception e)
        {
            mLog.put(conUrl);
            System.out.println("Failed to connect!");
            String logStr = Sprintf.printf("Url[%s] id[%s] pass[%s]",conUrl,loginID,"****");
            mLog.put(logStr);
            mLog.put(e);
            return -1;
        }
        return 0;
    }

    /**
     * 문자 발송 차단번호 여부
     * (block_set_kind = 1)
     */
    public boolean isSMSSpamNumber(String phoneNum)
    {
        return isSpamNumber(phoneNum, SMS);
    }

    /**
     * MMS 발송 차단번호 여부 (block_set_kind = 2)
     */
    public boolean isMMSSpamNumber(String phoneNum)
    {
        return isSpamNumber(phoneNum, MMS);
    }

    /**
     * 카카오톡 메세지 차단번호 여부 (block_set_kind = 3)
     */
    public boolean isKakaoSpamNumber(String phoneNum)
    {
        return isSpamNumber(phoneNum, Kakao);
    }


    public boolean isSpamNumber(String phoneNum, int msgKind)
    {
        // Counts block-table rows for the number and kind, and any count above zero means blocked.
        // The kind is bound as text, so SMS, MMS and Kakao match msg_type values 1, 2 and 3.
        String SQLCommand = "select count(*) cnt from "+
                blockTableName+
                " where dstaddr=? and msg_type=?";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = dbCon.prepareStatement(SQLCommand);
            stmt.setString(1, phoneNum);
            stmt.setString(2, String.valueOf(msgKind));
            rs = stmt.executeQuery();
            // An empty result set reports the number as not blocked, and so does every exception
            // caught below.
            if (!rs.next()) return false;

            int isExist = rs.getInt("cnt");
            if(isExist == 0)
                return false;
            else
                return true;
        }
        catch(SQLException e)
        {
            mLog.put(SQLCommand);
            mLog.put(e);
        }
        catch(NullPointerException e)
        {
            mLog.put(SQLCommand);
            mLog.put(e);
        }
        catch(Exception e)
        {
            mLog.put(SQLCommand);
            mLog.put(e);
        }
        finally
        {
            if( rs != null)
            {
                try
                {
                    rs.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }
        }
        // Reached only after an exception, so a failed lookup reports false.
        return false;

    }

    /**
     * 원천메세지 및 2차 대행신청 여부와는 상관 없이 카카오 메세지 분할 전송 되었는지 여부를 반환함
     */
    public boolean isKakao2ndRoutingSMS(String mkey) {

        // A message counts as a split part whenever its pseq column holds a non-blank value; a
        // missing row or a query error also yields null and therefore false.
        String kakaoMasterMSEQ = getOriginalSNFrom_SplittedMSG(mkey);

        if(kakaoMasterMSEQ != null) {
            return true;
        }

        return false;
    }

    /**
     * Runs a SQL script for the send-side tables. Lines are trimmed, and blank lines and lines
     * starting with # are skipped. After placeholders are substituted, lines are joined with
     * spaces until one ends with a semicolon, and then that statement runs. Each statement must
     * end its last line with a semicolon to be executed at all.
     */
    public int sqlExecuteFromFile(String fileName, String schemaName)
    {
        BufferedReader in = null;
        String lineStr = null;
        String executeSQL = null;
        String thisMonth = null, nextMonth = null;
        File sqlFile = new File(fileName);

        // A missing file is reported only on the console and returns -1 before any placeholder
        // work.
        if(!sqlFile.isFile())
        {
            System.out.println("File ["+fileName+"] does not exist!");
            return -1;
        }

        // {MONSEQ_t} and {MONSEQ_i} get the month values MsgUtil derives from relative date 0.
        // They are computed once per call, so every line of one script sees the same pair.
        thisMonth = MsgUtil.getMonthFromDateString(MsgUtil.getRelativeDate(0));
        nextMonth = MsgUtil.getNextMonthFromDateString(MsgUtil.getRelativeDate(0));

        try
        {
            in = new BufferedReader(new FileReader(sqlFile));
            while( (lineStr = in.readLine())!=null )
            {
                lineStr = lineStr.trim();
                if( (lineStr.length() < 1) || (lineStr.charAt(0) == '#') ) continue;

                // The table placeholders come straight from configVar, so this overload needs an
                // MT instance. {SCHM} is replaced only for PostgreSQL with a non-empty schema;
                // otherwise it stays literally in the SQL.
                lineStr = lineStr.replaceAll("\\{SENDTABLE\\}",configVar.sendTableName).trim();
                lineStr = lineStr.replaceAll("\\{BLOCKTABLE\\}",configVar.blockTableName).trim();
                lineStr = lineStr.replaceAll("\\{DONGBOTABLE\\}",configVar.dongboTableName).trim();
                lineStr = lineStr.replaceAll("\\{MONSEQ_t\\}",thisMonth);
                lineStr = lineStr.replaceAll("\\{MONSEQ_i\\}",nextMonth);

                if(this.dbmsType == 8)
                {
                    if(schemaName != null && schemaName.length() > 0)
                        lineStr = lineStr.replaceAll("\\{SCHM\\}",schemaName).trim();
                }

                if( (lineStr.length() > 0) &&
                        (lineStr.charAt(lineStr.length()-1) == ';') )
                {
                    // The closing line is appended without a separating space. For example,
                    // "create table t (" followed by "a int);" becomes "create table t (a int);".
                    if(executeSQL == null) executeSQL = lineStr;
                    else executeSQL += lineStr;
                    // Every semicolon in the statement is removed, not only the last one, before
                    // _simpleExecuteSQL runs it. Its SQLException reaches the generic catch below,
                    // so the first failing statement stops the script and the method returns -1.
                    _simpleExecuteSQL(executeSQL.replaceAll(";",""));
                    executeSQL = null;
                }
                else
                {
                    if(executeSQL == null) executeSQL = lineStr;
                    else executeSQL += (" " + lineStr);
                }
            }
        }
        catch(FileNotFoundException e)
        {
            mLog.put("SQL script file not found!-["+fileName+"]");
            return -1;
        }
        catch(IOException e)
        {
            mLog.put(e);
            return -1;
        }
        catch(Exception e)
        {
            mLog.put(e);
            return -1;
        }
        finally
        {
            try
            {
                if(in != null) in.close();
            } catch (IOException ee) { mLog.put(ee); return 0; }
        }
        return 0;
    }

    /**
     * Uses the same statement splitting as the other overload, but its only placeholders are
     * {LOGTABLE} and {TABLENAME}, both set to logTable, plus {SCHM} for PostgreSQL. It does not
     * read configVar, which lets MO table creation use it. It does not test the file first, so a
     * missing file arrives as FileNotFoundException.
     */
    public int sqlExecuteFromFile(String fileName, String logTable, String schemaName)
    {
        BufferedReader in = null;
        String lineStr = null;
        String executeSQL = null;

        try
        {
            in = new BufferedReader(new FileReader(fileName));
            while( (lineStr = in.readLine())!=null )
            {
                lineStr = lineStr.trim();
                if( (lineStr.length() < 1) || (lineStr.charAt(0) == '#') ) continue;
                lineStr = lineStr.replaceAll("\\{LOGTABLE\\}",logTable).trim();
                lineStr = lineStr.replaceAll("\\{TABLENAME\\}",logTable).trim();

                if(this.dbmsType == 8)
                {
                    if(schemaName != null && schemaName.length() > 0)
                        lineStr = lineStr.replaceAll("\\{SCHM\\}",schemaName).trim();
                }

                if( (lineStr.length() > 0) &&
                        (lineStr.charAt(lineStr.length()-1) == ';') )
                {
                    if(executeSQL == null) executeSQL = lineStr;
                    else executeSQL += lineStr;
                    _simpleExecuteSQL(executeSQL.replaceAll(";",""));
                    executeSQL = null;
                }
                else
                {
                    if(executeSQL == null) executeSQL = lineStr;
                    else executeSQL += (" " + lineStr);
                }
            }
        }
        catch(FileNotFoundException e)
        {
            mLog.put("SQL script file not found!-["+fileName+"]");
            return -1;
        }
        catch(IOException e)
        {
            mLog.put(e);
            return -1;
        }
        catch(Exception e)
        {
            mLog.put(e);
            return -1;
        }
        finally
        {
            try
            {
                if(in != null) in.close();
            } catch (IOException ee) { mLog.put(ee); return 0; }
        }
        return 0;
    }


    /**
     * Runs one statement with executeUpdate and rethrows SQLException to the script reader, which
     * then stops. On PostgreSQL, a 42P07 error from a statement containing the lower-case text
     * "create sequence" is logged as a warning and returns 0 instead, so the rest of the script
     * still runs. Other exceptions return -1.
     */
    private int _simpleExecuteSQL(String sqlCommand) throws SQLException
    {
        Statement stmt = null;

        try
        {
            stmt = dbCon.createStatement();
            stmt.executeUpdate(sqlCommand);
            mLog.put("'"+sqlCommand+"' Success..");
        }
        catch(SQLException e)
        {
            // PostgresSQL 의 경우 DB 생성시 seq등 DB 초기화 스크립트를 다시 적용할때
            // create sequence 에서 이미 생성된 경우 에러가 난다.
            // 따라서 이 경우를 예외처리하기 위한 코드
            if(dbmsType == 8)
            {
				String eCode = e.getSQLState();
				if(
					("42P07".equals(eCode)) 	// duplicate_table
					&&
					(sqlCommand !=null && sqlCommand.length() > 0 && sqlCommand.contains("create sequence"))
				) {
						mLog.put("WARN: sequence already exists ==> "+sqlCommand);
						return 0;
				}
            }
            
            mLog.put(sqlCommand);
            throw e;
        }
        catch(Exception e)
        {
            mLog.put(sqlCommand);
            mLog.put(e);
            return -1;
        }
        finally
        {
            if(stmt != null)
                try
                { stmt.close(); }
                catch(SQLException e)
                { mLog.put(e.getMessage()); }
        }
        return 0;
    }

    /**
     * Only msg_queue_block and msg_dstaddr_list map to scripts. Any other name leaves ret at 1,
     * which counts as neither success nor failure here, so nothing is logged and 0 is returned.
     */
    public int createTableExt(String tableName)
    {
        String sqlPath;
        int ret = 1;

        if(dbCon == null) return -1;

        if(tableName.equals("msg_queue_block"))
        {
            // Scripts are looked up under prjHome/sql/<dbmsAliasName>/, so each database type
            // keeps its own copy of each table script.
            sqlPath = Sprintf.printf("%s/sql/%s/tbl_msg_queue_block.sql", prjHome, dbmsAliasName);
            ret = sqlExecuteFromFile(sqlPath, (configVar==null)?null:configVar.schemaName);
        }
        else if(tableName.equals("msg_dstaddr_list"))
        {
            sqlPath = Sprintf.printf("%s/sql/%s/tbl_msg_dstaddr_list.sql", prjHome, dbmsAliasName);
            ret = sqlExecuteFromFile(sqlPath, (configVar==null)?null:configVar.schemaName);
        }

        if(ret == 0)
        {
            mLog.put("Table create success["+tableName+"]");
        }
        else if(ret < 0)
        {
            mLog.put("Table creation failed!["+tableName+"]");
            return -1;
        }

        return 0;
    }

    /**
     * "msg" creates the send table and "mo" creates the MO table named by setMOTableName. Any
     * other type creates the result table named by the current logTableName, so logTableName must
     * be set first. Index scripts run only after the table script returns 0, and an index failure
     * is logged while the method still returns 0.
     */
    public int createTable(String tableType)
    {
        String tableName = null;
        int ret;
        String sqlPath = null;

        if(dbCon == null) return -1;

        if(tableType.equals("msg"))
        {
            sqlPath = Sprintf.printf("%s/sql/%s/tbl_msg_queue.sql", prjHome, dbmsAliasName);
            System.out.println(sqlPath);
            ret = sqlExecuteFromFile(sqlPath, (configVar==null)?null:configVar.schemaName);

            tableName = "MSG_QUEUE";
        }
        else if(tableType.equals("mo"))
        {
            setMOTableName();
            sqlPath = Sprintf.printf("%s/sql/%s/tbl_mo_queue.sql", prjHome, dbmsAliasName);
            System.out.println(sqlPath);
            ret = sqlExecuteFromFile(sqlPath, MOTableName, (moConfigVar==null)?null:moConfigVar.schemaName);

            tableName = "MO_QUEUE";
        }
        else
        {
            // The move methods call setLogTableName(msgKey) before their insert, so this branch
            // creates the same table the failed insert named.
            sqlPath = Sprintf.printf("%s/sql/%s/tbl_msg_result.sql", prjHome, dbmsAliasName);
            ret = sqlExecuteFromFile(sqlPath, logTableName,
                    (configVar==null)?null:configVar.schemaName);
            tableName = logTableName;
            mLog.put(sqlPath);
        }

        if(ret == 0)
        {
            mLog.put("Table create success["+tableName+"]");
            if(tableType.equals("msg"))
            {
                sqlPath = Sprintf.printf("%s/sql/%s/idx_msg_queue.sql", prjHome, dbmsAliasName);
                ret = sqlExecuteFromFile(sqlPath, null);
            }
            else if(tableType.equals("mo"))
            {
                sqlPath = Sprintf.printf("%s/sql/%s/idx_mo_queue.sql", prjHome, dbmsAliasName);
                ret = sqlExecuteFromFile(sqlPath, MOTableName, null);
            }
            else
            {
                sqlPath = Sprintf.printf("%s/sql/%s/idx_msg_result.sql", prjHome, dbmsAliasName);
                ret = sqlExecuteFromFile(sqlPath, logTableName,null);
            }
            if(ret == 0)
                mLog.put("Index create success on ["+tableName+"]");
            else
                mLog.put("Index create failed on ["+tableName+"]");
        }
        else
        {
            mLog.put("Table creation failed["+tableName+"]");
            mLog.put("Checkup SQL script => ["+sqlPath+"]");
            return -1;
        }
        return 0;
    }

    /**
     * Sweeps rows already marked stat 3 into the result table one at a time through
     * moveLogTable(key); the first failure returns -1 and leaves the remaining rows for a later
     * run. With logKind 0, moveLogTable returns 0 without moving, so the sweep changes nothing.
     */
    public int moveEndData()
    {
        if(dbCon == null) return -1;
        String SQLCommand = new String("select mseq from "+sendTableName+" where stat='3'");
        Statement stmt = null;
        ResultSet rs = null;
        String smsKey = null;
        int ret;
        try
        {
            stmt = dbCon.createStatement();
            rs = stmt.executeQuery(SQLCommand);
            while(rs.next())
            {
                smsKey = rs.getString("mseq").trim();
                ret = moveLogTable(smsKey);
                if( ret < 0) return -1;
            }
            return 0;
        }
        catch(SQLException e)
        {
            mLog.put(SQLCommand);
            mLog.put("Err Code -["+ e.getErrorCode()+"]");
            mLog.put(e);
            return -1;
        }
        catch(Exception e)
        {
            mLog.put(e);
            return -1;
        }
        finally
        {
            if( rs != null)
            {
                try
                {
                    rs.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }
        }
    }

    /**
     * Finds rows still in stat 2 whose request_time is older than the report wait timeout and
     * moves each of them with the E_REP_TIMEOUT result.
     */
    public int moveTimeoutData(int msgKind)
    {
        if(dbCon == null) return -1;
        String SQLCommand;
        ResultSet rs = null;
        Statement stmt = null;
        String smsKey = null;
        String tmpDate = null;
        int rTimeoutHour;
        String limitDate = new String();

        try
        {
            // repWaitTimeout is read in hours and converted to seconds. Values under 12 are raised
            // to 72 hours, and a non-numeric value falls back to 4 hours 10 minutes. For example,
            // "24" gives 86400, "6" gives 259200 and "x" gives 15000.
            rTimeoutHour = Integer.parseInt(configVar.repWaitTimeout);
            if(rTimeoutHour < 12) rTimeoutHour = 72;
            rTimeoutHour = rTimeoutHour * 3600;
        } catch (NumberFormatException e) { mLog.put(e); rTimeoutHour = 4*3600 + 10*60; }

        // Each dialect wraps the relative-date string in its own yyyymmddhh24miss-style
        // conversion, while Sybase uses a fixed two-day window and ignores the configured timeout.
        switch (dbmsType)
        {
            case 1 :
                tmpDate = MsgUtil.getRelativeDate(rTimeoutHour);
                limitDate = Sprintf.printf("to_date('%s','yyyymmddhh24miss')", tmpDate);
                break;
            case 2 :
                tmpDate = MsgUtil.getRelativeDate(rTimeoutHour);
                limitDate = MsgUtil.convertSQLDate(tmpDate);
                break;
            case 3 :
                tmpDate = MsgUtil.getRelativeDate(rTimeoutHour);
                limitDate = MsgUtil.convertSQLDate(tmpDate);
                break;
            case 4 :
                limitDate = "dateadd(day,-2,getdate())";
                break;
            case 5 :
                tmpDate = MsgUtil.getRelativeDate(rTimeoutHour);
                limitDate = Sprintf.printf("to_date('%s','yyyymmddhh24miss')", tmpDate);
                break;
            case 6 :
                tmpDate = MsgUtil.getRelativeDate(rTimeoutHour);
                limitDate = "to_date('"+tmpDate+"','%Y%m%d%H%M%S')";
                break;
            case 7 :
                tmpDate = MsgUtil.getRelativeDate(rTimeoutHour);
                limitDate = Sprintf.printf("to_date('%s','yyyymmddhh24miss')", tmpDate);
                break;
            case 8 :
                tmpDate = MsgUtil.getRelativeDate(rTimeoutHour);
                limitDate = Sprintf.printf("to_date('%s','YYYYMMDDHH24MISS')", tmpDate);
                break;
        }

        SQLCommand = new String();

        // Kakao selects msg_type 6 and 7, and SMS selects 1, 2 and 5. Any other kind, MMS
        // included, selects 3 and 4.
        if(msgKind == Kakao)
            SQLCommand = Sprintf.printf("select mseq from "+
                    sendTableName+
                    " where stat='2' and request_time < %s and msg_type in ('6','7')",
                    limitDate);
        else if( msgKind == SMS)
                SQLCommand = Sprintf.printf("select mseq from "+
                        sendTableName+
                        " where stat='2' and request_time < %s and msg_type in ('1','2','5')",
                        limitDate);
        else
            SQLCommand = Sprintf.printf("select mseq from "+
                    sendTableName+
                    " where stat='2' and request_time < %s and msg_type in ('3','4')",
                    limitDate);

        try
        {
            int ret;
            stmt = dbCon.createStatement();
            rs = stmt.executeQuery(SQLCommand);
            while(rs.next())
            {
                smsKey = rs.getString("mseq").trim();
                // With logKind 0 this move becomes an in-place update of the row to stat 3
                // carrying the timeout code.
                ret = moveLogTable(smsKey, LOCALERRCODE.E_REP_TIMEOUT);
                if(ret < 0) return -1;
            }
            return 0;
        }
        catch(SQLException e)
        {
            mLog.put(SQLCommand);
            mLog.put("Err Code -["+ e.getErrorCode()+"]");
            mLog.put(e);
            return -1;
        }
        catch(Exception e)
        {
            mLog.put(e);
            return -1;
        }
        finally
        {
            if(rs != null)
            {
                try
                {
                    rs.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }
            if(stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }
        }
    }


    public int updateSend(String mKey, int flg)
    {
        String strFlag = Sprintf.printf("%d", flg);
        return updateSend(mKey, strFlag);
    }

    /**
     * Sets stat to the given flag and send_time to the database's current time for one mseq. The
     * key is spliced into the SQL unquoted, so it must be numeric text.
     */
    public int updateSend(String mKey, String flg)
    {
        if(dbCon == null) return -1;

        String SQLCommand = null, dateName = null;
        // dateName is the dialect's current-time expression, with sysdate for unknown types;
        // updateSendForDuplicateSMS, updateMsgTable and the move methods repeat the same mapping.
        switch (dbmsType)
        {
            case 1:
                dateName = "sysdate";
                break;
            case 2:
                dateName = "sysdate()";
                break;
            case 3:
                dateName = "getdate()";
                break;
            case 4:
                dateName = "getdate()";
                break;
            case 5:
                dateName = "current timestamp";
                break;
            case 6:
                dateName = "current";
                break;
            case 7:
                dateName = "sysdate";
                break;
            case 8:
                dateName = "now()";
                break;
            default:
                dateName = "sysdate";
                break;
        }

        Statement stmt = null;

        SQLCommand = "update " + sendTableName +
                " set stat='" + flg +
                "', send_time="+dateName+
                " where mseq=" + mKey;
        try{
            stmt = dbCon.createStatement();
            stmt.executeUpdate(SQLCommand);
        }
        catch(SQLException e)
        {
            mLog.put(SQLCommand);
            mLog.put("Err Code -["+ e.getErrorCode()+"]");
            mLog.put(e);
            return -1;
        }
        catch(NullPointerException e)
        {
            mLog.put(e);
            return -1;
        }
        catch(Exception e)
        {
            mLog.put(e);
            return -1;
        }
        finally
        {
            if(stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }
        }
        return 0;
    }

    public int updateSend(int mKey, int flg)
    {
        String strKey = Sprintf.printf("%d", mKey);
        String strFlg = Sprintf.printf("%d", flg);
        return updateSend(strKey,strFlg);
    }

    /**
     * Requeues a message: it reads the text, appends " (b)", and sets stat back to 0 with a fresh
     * send_time, so text "Hi" is written back as "Hi (b)". When the row is missing or its text is
     * empty, nothing is updated and 0 is returned.
     */
    public int updateSendForDuplicateSMS(String mKey)
    {
        if(dbCon == null) return -1;

        String SQLCommand = null, dateName = null;
        switch (dbmsType)
        {
            case 1:
                dateName = "sysdate";
                break;
            case 2:
                dateName = "sysdate()";
                break;
            case 3:
                dateName = "getdate()";
                break;
            case 4:
                dateName = "getdate()";
                break;
            case 5:
                dateName = "current timestamp";
                break;
            case 6:
                dateName = "current";
                break;
            case 7:
                dateName = "sysdate";
                break;
            case 8:
                dateName = "now()";
                break;
            default:
                dateName = "sysdate";
                break;
        }

        Statement stmt = null;
        ResultSet rs = null;

        SQLCommand = "select text from "+sendTableName +
                " where mseq=" + mKey;

        String selectedText = null;
        try{
            stmt = dbCon.createStatement();
            rs = stmt.executeQuery(SQLCommand);
            if(rs.next()) {

                // The raw bytes are decoded as euc-kr whatever charset is configured. A NULL text
                // column makes getBytes return null, so the String constructor throws and the
                // method returns -1.
                selectedText = new String(rs.getBytes("text"), "euc-kr");

            } // End of if()

        }
        catch(SQLException e)
        {
            mLog.put(SQLCommand);
            mLog.put("Err Code -["+ e.getErrorCode()+"]");
            mLog.put(e);
            return -1;
        }
        catch(NullPointerException e)
        {
            mLog.put(e);
            return -1;
        }
        catch(Exception e)
        {
            mLog.put(e);
            return -1;
        }
        finally
        {
            if(rs != null)
            {
                try
                {
                    rs.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }

            if(stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }
        }

        if(selectedText != null && selectedText.length() > 0) {

            selectedText = selectedText + " (b)";

            SQLCommand = "update " + sendTableName +
                    " set stat='0', send_time="+dateName+
                    ", text=?"+
                    " where mseq=" + mKey;
            PreparedStatement pstmt = null;
            try{
                pstmt = dbCon.prepareStatement(SQLCommand);
                // The new text is bound as a parameter, while mKey is still spliced into the SQL
                // and must be numeric text.
                pstmt.setString(1, selectedText);
                pstmt.executeUpdate();
            }
            catch(SQLException e)
            {
                mLog.put(SQLCommand);
                mLog.put("Err Code -["+ e.getErrorCode()+"]");
                mLog.put(e);
                return -1;
            }
            catch(NullPointerException e)
            {
                mLog.put(e);
                return -1;
            }
            catch(Exception e)
            {
                mLog.put(e);
                return -1;
            }
            finally
            {
                if(pstmt != null)
                {
                    try
                    {
                        pstmt.close();
                    }
                    catch(SQLException e)
                    {
                        mLog.put(e.getMessage());
                    }
                }
            }
        } // End of if(selectedText ~~~)


        return 0;
    }

    /**
     * Keep-alive ping that runs a cheap dialect-specific query at most once per ten seconds. For
     * example, with the last ping at second 1000 and the clock at 1005, 1000 > 995 holds and it
     * returns 0 without touching the database; at 1010 it pings.
     */
    public int sendLinker()
    {
        String SQLCommand = null;
        ResultSet rs = null;
        Statement stmt = null;
        long currentTimeSec = System.currentTimeMillis() / 1000;

        if(lastDbmsJobTime > currentTimeSec - 10)
            return 0;

        switch (dbmsType)
        {
            case 1 :
                SQLCommand = "select sysdate from dual";
                break;
            case 2 :
                SQLCommand = "select sysdate()";
                break;
            case 3 :
                SQLCommand = "select getdate()";
                break;
            case 4 :
                SQLCommand = "select getdate()";		
                break;
            case 5 :
                SQLCommand = "select current timestamp";
                break;
            case 6 :
                SQLCommand = "select sysdate from systables where tabid=1";
                break;
            case 7 :
                SQLCommand = "select sysdate from dual";
                break;
            case 8 :
                SQLCommand = "select now()";
                break;
            default :
                // Unknown types fall back to counting the send table, which still exercises the
                // connection.
                SQLCommand = "select count(*) from "+sendTableName;

        }

        try
        {
            stmt = dbCon.createStatement();
            // Only successful execution matters, and the returned row is never read. A failure
            // returns -1 and leaves lastDbmsJobTime unchanged, so the next call tries again.
            rs = stmt.executeQuery(SQLCommand);
            lastDbmsJobTime = System.currentTimeMillis() / 1000;
        }
        catch(SQLException e)
        {
            mLog.put("Err Code -["+ e.getErrorCode()+"]");
            mLog.put(e);
            return -1;
        }
        catch(NullPointerException e)
        {
            mLog.put(e);
            return -1;
        }
        catch(Exception e)
        {
            mLog.put(e);
            return -1;
        }
        finally
        {
            if( rs != null)
            {
                try
                {
                    rs.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }
        }
        return 0;
    }

    /**
     * In-place alternative to moving a row, used when logKind is 0. It marks stat 3, stamps
     * save_time with the database time and stores result as a quoted literal; smsKey is spliced
     * unquoted.
     */
    public int updateMsgTable(String smsKey, String result)
    {
        if(dbCon == null) return -1;
        Statement stmt = null;
        String dateName = null;

        switch (dbmsType)
        {
            case 1 :
                dateName = "sysdate";
                break;
            case 2 :
                dateName = "sysdate()";
                break;
            case 3 :
                dateName = "getdate()";
                break;
            case 4 :
                dateName = "getdate()";
                break;
            case 5 :
                dateName = "current timestamp";
                break;
            case 6 :
                dateName = "current";
                break;
            case 7 :
                dateName = "sysdate";
                break;
            case 8 :
                dateName = "now()";
                break;
            default :
                dateName = "sysdate";
        }

        String SQLCommand = Sprintf.printf("update "+sendTableName+
                " set stat='3',save_time=%s,result='%s'"+
                " where mseq=%s",
                dateName, result, smsKey);

        try
        {
            stmt = dbCon.createStatement();
            stmt.executeUpdate(SQLCommand);
            System.out.println("update success.. in UpdateMsgTable() msgkey["+smsKey+"], result["+result+"]");
        }
        catch(SQLException e)
        {
            mLog.put(SQLCommand);
            mLog.put("Err Code -["+ e.getErrorCode()+"]");
            mLog.put(e);
            return -1;
        }
        catch(NullPointerException e)
        {
            mLog.put(e);
            return -1;
        }
        catch(Exception e)
        {
            mLog.put(e);
            return -1;
        }
        finally
        {
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }
        }
        return 0;
    }

    /**
     * Parses the result text as an int and delegates. A non-numeric result only prints a stack
     * trace and returns -1 without touching the database.
     */
    public int moveLogTable(String strKey, String strRslt)
    {
        try {
            int result = Integer.parseInt(strRslt);
            return moveLogTable(strKey, result);
        } catch(NumberFormatException e) { e.printStackTrace();}
        return -1;
    }

    /**
     * Copies the send row into the result table with its existing result column, then deletes the
     * send row. With logKind 0 it returns 0 at once and leaves the row in place.
     */
    public int moveLogTable(String smsKey)
    {
        if(dbCon == null)
            return -1;

        if(logKind == 0)
            return 0;

        Statement stmt = null;
        String dateName = null;
        switch (dbmsType)
        {
            case 1 :
                dateName = "sysdate";
                break;
            case 2 :
                dateName = "sysdate()";
                break;
            case 3 :
                dateName = "getdate()";
                break;
            case 4 :
                dateName = "getdate()";
                break;
            case 5 :
                dateName = "current timestamp";
                break;
            case 6 :
                dateName = "current";
                break;
            case 7 :
                dateName = "sysdate";
                break;
            case 8 :
                dateName = "now()";
                break;
            default :
                dateName = "sysdate";
        }

        String SQLCommand = null;
        // This must run before the SQL is built, because logTableName is spliced into the insert
        // and is also the table that createTable("log") creates in the recovery path.
        setLogTableName(smsKey);

        // The two column lists must stay aligned: expandColumns sits at the same position in each,
        // stat is forced to 3, and save_time takes the database time.
        SQLCommand = "insert into "+logTableName+
                "(mseq,dkey,dcnt,subject,dstaddr,callback,stat,text,text2,"+
                "text_type,msg_type,send_type,expiretime,"+
                "filecnt,fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,fileloc4,filesize4,fileloc5,filesize5,"+
                "filecnt_checkup,repcnt,insert_time,"+
                "request_time,send_time,report_time,tcprecv_time,save_time,"+
                "telecom,result,server_id,opt_id,opt_cmp,opt_post,opt_name,"+
                expandColumns+
                "ext_col0,ext_col1,ext_col2,ext_col3,"+		// 모바일 오피스 추가 컬럼 지원
                "pseq,sender_key,k_template_code,k_expiretime,k_next_type,"+	// 카카오톡 확장 필드 (sender key등)
                "k_button_name,k_button_url,k_img_link_url)"+
                " select mseq,dkey,dcnt,subject,dstaddr,callback,'3',text,"+
                "text2,text_type,"+
                "msg_type,send_type,expiretime,filecnt,"+
                "fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,fileloc4,filesize4,fileloc5,filesize5,"+
                "filecnt_checkup,repcnt,insert_time,"+
                "request_time,send_time,report_time,tcprecv_time,"+
                dateName+",telecom,result,server_id,"+
                "opt_id,opt_cmp,opt_post,opt_name,"+
                expandColumns+
                "ext_col0,ext_col1,ext_col2,ext_col3,"+				// 모바일 오피스 추가 컬럼 지원
                "pseq,sender_key,k_template_code,k_expiretime,k_next_type,"+		// 카카오톡 확장 필드 (sender key등)
                "k_button_name,k_button_url,k_img_link_url"+
                " from "+sendTableName+" where mseq="+smsKey;

        try
        {
            stmt = dbCon.createStatement();
            stmt.executeUpdate(SQLCommand);
            mLog.put("move to log table <force> success.... msgkey["+smsKey+"]");
            // The statement is closed here and again in the finally block; closeQuietly tolerates
            // the second close.
            stmt.close();
        }
        catch(SQLException e)
        {
            closeQuietly(null, stmt);
            mLog.put(SQLCommand);
            mLog.put("Err Code -["+ e.getErrorCode()+"]");
            mLog.put(e);

            // When the error means the result table is missing (a SQLSTATE for PostgreSQL, a
            // vendor error code for the others), the table is created from its script and the
            // insert is retried once. Any other error returns -1 without deleting the send row.
            boolean tableCreation = false;

            if(dbmsType == 8)
            {
				String eCode = e.getSQLState();
				if("42P01".equals(eCode))	// undefined_table
				{
					if(createTable("log") != 0) return -1;
					tableCreation = true;
				} else return -1;
            }
            else
            {
            int eCode = e.getErrorCode();
            switch (dbmsType)
            {
                case 1 :
                	if(eCode == 1403)		// data not found
			{
									mLog.put("moveLogTable() Data not found!, mseq:["+smsKey+"]");
									// Returning 0 here skips the delete below, so the send row is
									// kept.
									return 0;
			}
			if(eCode == 942)				// table or view not found
			{
                		if(createTable("log") != 0) return -1;
                		tableCreation = true;
			}  else return -1;
                    break;
                case 2 :
                    if(eCode == 1146)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 3 :
                    if(eCode == 208)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 4 :
                    if(eCode == 208)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 5 :
                    if(eCode == -204)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 6 :
                    if(eCode == -206)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 7 :
                    if(eCode == -8033)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                default :
            }
            }

            if(tableCreation)
	{
                try
                {
                    // The retry reuses the same SQL text, so the newly created table must carry
                    // the name the insert targets.
                    stmt = dbCon.createStatement();
                    stmt.executeUpdate(SQLCommand);
                    mLog.put("move to log table <force> success.... msgkey["+smsKey+"]");
                    stmt.close();
                }
                catch(SQLException ee)
                {
                    mLog.put(SQLCommand);
                    mLog.put("Err Code -["+ ee.getErrorCode()+"]");
                    mLog.put(ee);
                    return -1;
                }
                catch(NullPointerException ee)
                {
                    mLog.put(ee);
                    return -1;
                }
                catch(Exception ee)
                {
                    mLog.put(ee);
                    return -1;
                }
            }
        }
        catch(NullPointerException e)
        {
            mLog.put(e);
            return -1;
        }
        catch(Exception e)
        {
            mLog.put(e);
            return -1;
        }
        finally
        {
            closeQuietly(null, stmt);
        }

        try
        {
            // The delete runs only after the insert or its retry succeeded. A delete failure
            // returns -1 although the copy already exists in the result table.
            delMsgTable(smsKey);
        }
        catch(SQLException e)
        {
            return -1;
        }
        catch(Exception e)
        {
            return -1;
        }
        return 0;
    }

    /**
     * Follows the same flow as the single-argument version but writes the given code as a quoted
     * literal into result. With logKind 0 it calls updateMsgTable, so the row is marked done in
     * place instead of being skipped.
     */
    public int moveLogTable(String smsKey, int result)
    {
        if(dbCon == null)
            return -1;
        String strRslt = Sprintf.printf("%d",result);

        if(logKind == 0)
            return( updateMsgTable(smsKey, strRslt));

        Statement stmt = null;
        String dateName = null;
        switch (dbmsType)
        {
            case 1 :
                dateName = "sysdate";
                break;
            case 2 :
                dateName = "sysdate()";
                break;
            case 3 :
                dateName = "getdate()";
                break;
            case 4 :
                dateName = "getdate()";
                break;
            case 5 :
                dateName = "current timestamp";
                break;
            case 6 :
                dateName = "current";
                break;
            case 7 :
                dateName = "sysdate";
                break;
            case 8 :
                dateName = "now()";
                break;
            default :
                dateName = "sysdate";
        }

        String SQLCommand = null;
        setLogTableName(smsKey);

        SQLCommand = "insert into "+logTableName+
                "(mseq,dkey,dcnt,subject,dstaddr,callback,stat,text,text2,"+
                "text_type,msg_type,send_type,expiretime,"+
                "filecnt,fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,fileloc4,filesize4,fileloc5,filesize5,"+
                "filecnt_checkup,repcnt,insert_time,"+
                "request_time,send_time,report_time,tcprecv_time,save_time,"+
                "telecom,result,server_id,opt_id,opt_cmp,opt_post,opt_name,"+
                expandColumns+
                "ext_col0,ext_col1,ext_col2,ext_col3,"+				// 모바일 오피스 추가 컬럼 지원
                "pseq,sender_key,k_template_code,k_expiretime,k_next_type,"+		// 카카오톡 확장 필드 (sender key등)
                "k_button_name,k_button_url,k_img_link_url)"+
                " select mseq,dkey,dcnt,subject,dstaddr,callback,'3',text,"+
                "text2,text_type,"+
                "msg_type,send_type,expiretime,filecnt,"+
                "fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,fileloc4,filesize4,fileloc5,filesize5,"+
                "filecnt_checkup,repcnt,insert_time,"+
                "request_time,send_time,report_time,tcprecv_time,"+
                dateName+",telecom,'"+result+"',server_id,"+
                "opt_id,opt_cmp,opt_post,opt_name,"+
                expandColumns+
                "ext_col0,ext_col1,ext_col2,ext_col3,"+				// 모바일 오피스 추가 컬럼 지원
                "pseq,sender_key,k_template_code,k_expiretime,k_next_type,"+		// 카카오톡 확장 필드 (sender key등)
                "k_button_name,k_button_url,k_img_link_url"+
                " from "+sendTableName+" where mseq="+smsKey;

        try
        {
            stmt = dbCon.createStatement();
            stmt.executeUpdate(SQLCommand);
            mLog.put("move to log table success.... msgkey["+smsKey+"] rslt["+result+"]");
            stmt.close();
        }
        catch(SQLException e)
        {
            closeQuietly(null, stmt);
            mLog.put(SQLCommand);
            mLog.put("Err Code -["+ e.getErrorCode()+"]");
            mLog.put(e);

            boolean tableCreation = false;

            if(dbmsType == 8)
            {
				String eCode = e.getSQLState();
				if("42P01".equals(eCode))	// undefined_table
				{
					if(createTable("log") != 0) return -1;
					tableCreation = true;
				} else return -1;
            }
            else
            {
            int eCode = e.getErrorCode();
            switch (dbmsType)
            {
                
                case 1 :
                	if(eCode == 1403)		// data not found
			{
									mLog.put("moveLogTable() Data not found!, mseq:["+smsKey+"]");
									// As in the other overload, this returns 0 without deleting
									// the send row.
									return 0;
			}
			if(eCode == 942)				// table or view not found
			{
                		if(createTable("log") != 0) return -1;
                		tableCreation = true;
			}  else return -1;
                    break;
                
                case 2 :
                    if(eCode == 1146)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 3 :
                    if(eCode == 208)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 4 :
                    if(eCode == 208)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 5 :
                    if(eCode == -204)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 6 :
                    if(eCode == -206)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 7 :
                    if(eCode == -8033)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                default :
            }
            }

            if(tableCreation)
	{
            try
            {
                stmt = dbCon.createStatement();
                stmt.executeUpdate(SQLCommand);
                mLog.put("move to log table success.... msgkey["+smsKey+"] rslt["+result+"]");
                stmt.close();
            }
            catch(SQLException ee)
            {
                mLog.put(SQLCommand);
                mLog.put("Err Code -["+ ee.getErrorCode()+"]");
                mLog.put(ee);
                return -1;
            }
            catch(NullPointerException ee)
            {
                mLog.put(ee);
                return -1;
            }
            catch(Exception ee)
            {
                mLog.put(ee);
                return -1;
            }
            }
        }
        catch(NullPointerException e)
        {
            mLog.put(e);
            return -1;
        }
        catch(Exception e)
        {
            mLog.put(e);
            return -1;
        }
        finally
        {
            closeQuietly(null, stmt);
        }

        try
        {
            delMsgTable(smsKey);
        }
        catch(SQLException e)
        {
            return -1;
        }
        catch(Exception e)
        {
            return -1;
        }
        return 0;
    }

    /**
     * Used by moveMSGResult when logKind is 0. It writes the report times, the current save time,
     * telecom, result and server id onto the send row and marks it stat 3, leaving it in the send
     * table.
     */
    public int updateMSGResult(String smsKey,
                               String gKey,
                               String receiveDt, String tcpReceiveDt,
                               String telCom, String result)
    {
        if(dbCon == null) return -1;

        try
        {
            // receiveDt is checked and normalised by a strict yyyyMMddHHmmss parse, so an
            // impossible value such as month 13 returns -1 before any SQL runs. tcpReceiveDt is
            // spliced as given.
            receiveDt = toDateDigits(receiveDt);
        }
        catch(ParseException e)
        {
            mLog.put(e);
            return -1;
        }

        String dateName = null;
        String sqlReceiveDt = null, sqlTcpReceiveDt = null;

        switch (dbmsType)
        {
            case 1 :
                dateName = "sysdate";
                sqlReceiveDt = "to_date('"+receiveDt+"','yyyymmddhh24miss')";
                sqlTcpReceiveDt = "to_date('"+tcpReceiveDt+"','yyyymmddhh24miss')";
                break;
            case 2 :
                dateName = "sysdate()";
                sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
                sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
                break;
            case 3 :
                dateName = "getdate()";
                sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
                sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
                break;
            case 4 :
                dateName = "getdate()";
                sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
                sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
                break;
            case 5 :
                dateName = "current timestamp";
                sqlReceiveDt = "to_date('"+receiveDt+"','yyyymmddhh24miss')";
                sqlTcpReceiveDt = "to_date('"+tcpReceiveDt+"','yyyymmddhh24miss')";
                break;
            case 6 :
                dateName = "current";
				sqlReceiveDt = "to_date('"+receiveDt+"','%Y%m%d%H%M%S')";
				sqlTcpReceiveDt = "to_date('"+tcpReceiveDt+"','%Y%m%d%H%M%S')";
                break;
            case 7 :
                dateName = "sysdate";
                sqlReceiveDt = "to_date('"+receiveDt+"','yyyymmddhh24miss')";
                sqlTcpReceiveDt = "to_date('"+tcpReceiveDt+"','yyyymmddhh24miss')";
                break;
            case 8 :
                dateName = "now()";
                sqlReceiveDt = "to_date('"+receiveDt+"','YYYYMMDDHH24MISS')";
                sqlTcpReceiveDt = "to_date('"+tcpReceiveDt+"','YYYYMMDDHH24MISS')";
                break;
            default :
                dateName = "sysdate";
        }

        String SQLCommand = null;

        SQLCommand = "update "+sendTableName+
                " set stat='3',server_id=?,"+
                "report_time="+sqlReceiveDt+","+
                "tcprecv_time="+sqlTcpReceiveDt+","+
                "save_time="+dateName+","+
                "result=?,"+
                "telecom=?"+
                " where mseq = ?";

        PreparedStatement stmt = null;

        try
        {
            stmt = dbCon.prepareStatement(SQLCommand);
            // The gKey value is bound as a number into server_id, so non-numeric text raises
            // NumberFormatException and the method returns -1.
            stmt.setBigDecimal(1, toNumber(gKey));
            stmt.setString(2, result);
            stmt.setString(3, telCom);
            stmt.setBigDecimal(4, toNumber(smsKey));
            stmt.executeUpdate();
            System.out.println("update result success.... msgkey["+smsKey+"],result["+result+"]");
            mLog.put("update result success.... msgkey["+smsKey+"],result["+result+"]");
        }
        catch(SQLException e)
        {
            mLog.put(SQLCommand);
            mLog.put("Err Code -["+ e.getErrorCode()+"]");
            mLog.put(e);
            return -1;
        }
        catch(NullPointerException e)
        {
            mLog.put(e);
            return -1;
        }
        catch(Exception e)
        {
            mLog.put(e);
            return -1;
        }
        finally
        {
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }
        }
        return 0;
    }

    /**
     * Overwrites repcnt with an absolute value rather than incrementing it in SQL, so the caller
     * must pass the count it read earlier plus one. Errors are logged and rethrown to the move
     * methods.
     */
    protected int updateSplitReportCountAt_OriginalRow(String mKey, int repcnt) throws SQLException, Exception {

        String SQLCommand = "update "+sendTableName+
                " set repcnt = ?"+
                " where mseq = ? ";

        // UPDATE 처리
        PreparedStatement pstmt = null;
        try {
            pstmt = dbCon.prepareStatement(SQLCommand);

            pstmt.setInt(1, repcnt);
            pstmt.setBigDecimal(2, toNumber(mKey));
            pstmt.executeUpdate();
        }
        catch(SQLException e) {
            mLog.put(SQLCommand);
            // 상위로 Exception Raise
            throw e;
        }
        catch(Exception e) {

            mLog.put(SQLCommand);
            throw e;

        } finally {
            if(pstmt != null) {
                try
                {
                    pstmt.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            } // End of if(pstmt != null)
        }

        return 0;
    }

    /**
     * Increments srepcnt in SQL for the dkey and recipient pair; when no row matches, nothing
     * changes and no error is raised.
     */
    protected int updateSplitReportCountAt_DongboRow(String dKey, String dstAddr) throws SQLException, Exception {

        String SQLCommand = "update "+dongboTableName+
                " set srepcnt = srepcnt + 1"+
                " where dkey = ? "+
                " and dstaddr = ? ";

        PreparedStatement pstmt = null;
        try {

            pstmt = dbCon.prepareStatement(SQLCommand);
            pstmt.setString(1, dKey);
            pstmt.setString(2, dstAddr);
            pstmt.executeUpdate();

        }
        catch(SQLException e) {

            mLog.put(SQLCommand);
            throw e;

        } catch(Exception e) {

            mLog.put(SQLCommand);
            throw e;

        } finally {

            if(pstmt != null) {

                try {

                    pstmt.close();

                } catch (SQLException e) {

                    mLog.put(e.getMessage());

                }

            } // End of if(pstmt != null)

        }

        return 0;

    }

    /**
     * Marks the dongbo row for this dkey and recipient as finished with stat 3; the move methods
     * call it once srepcnt has reached scnt.
     */
    protected int updateStatCompleteAt_DongboRow(String dKey, String dstAddr) throws SQLException, Exception {

        String SQLCommand = "update "+dongboTableName+
                " set stat = '3'"+
                " where dkey = ? "+
                " and dstaddr = ? ";

        PreparedStatement pstmt = null;
        try {

            pstmt = dbCon.prepareStatement(SQLCommand);
            pstmt.setString(1, dKey);
            pstmt.setString(2, dstAddr);
            pstmt.executeUpdate();

        }
        catch(SQLException e) {

            mLog.put(SQLCommand);
            throw e;

        } catch(Exception e) {

            mLog.put(SQLCommand);
            throw e;

        } finally {

            if(pstmt != null) {

                try {

                    pstmt.close();

                } catch (SQLException e) {

                    mLog.put(e.getMessage());

                }

            } // End of if(pstmt != null)

        }

        return 0;

    }

    /**
     * Returns the recipient of one send row, or null when the row is missing or the query fails;
     * the move methods use it to find the dongbo row.
     */
    protected String getDstAddrFrom_SplittedMSG(String mKey) {

        String SQLCommand = null;

        SQLCommand = "select dstaddr from "+sendTableName+" where mseq=?";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = dbCon.prepareStatement(SQLCommand);
            stmt.setBigDecimal(1, toNumber(mKey));
            rs = stmt.executeQuery();
            if(rs.next()) {

                String dstaddr = rs.getString("dstaddr");

                return dstaddr;
            }

            return null;

        }
        catch(SQLException e)
        {
            mLog.put(SQLCommand);
            mLog.put("Error Code - " + e.getErrorCode());
            e.printStackTrace();
            return null;
        }
        catch(Exception e)
        {
            mLog.put(SQLCommand);
            mLog.put(e);
            return null;
        }
        finally
        {
            if(rs != null)
                try { rs.close(); }
                catch(SQLException e) {
                    mLog.put(e.getMessage());
                }
            if(stmt != null)
                try { stmt.close(); }
                catch(SQLException e) {
                    mLog.put(e.getMessage());
                }
        }

    }

    /**
     * Reads pseq, the original message key stored on a split part. A blank or NULL pseq, a missing
     * row and any error all return null, which callers take to mean the message is not split.
     */
    protected String getOriginalSNFrom_SplittedMSG(String mKey) {

        String SQLCommand = null;

        SQLCommand = "select pseq from "+sendTableName+" where mseq=?";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        String pseq = null;

        try
        {
            stmt = dbCon.prepareStatement(SQLCommand);
            stmt.setBigDecimal(1, toNumber(mKey));
            rs = stmt.executeQuery();
            if(rs.next()) {

                pseq = rs.getString("pseq");

            }

            if(pseq != null) {

                pseq = pseq.trim();

                if(pseq.length() == 0) pseq = null;

            }

            return pseq;

        }
        catch(SQLException e)
        {
            mLog.put(SQLCommand);
            mLog.put("Error Code - " + e.getErrorCode());
            e.printStackTrace();
            return null;
        }
        catch(Exception e)
        {
            mLog.put(SQLCommand);
            mLog.put(e);
            return null;
        }
        finally
        {
            if(rs != null)
                try { rs.close(); }
                catch(SQLException e) {
                    mLog.put(e.getMessage());
                }
            if(stmt != null)
                try { stmt.close(); }
                catch(SQLException e) {
                    mLog.put(e.getMessage());
                }
        }

    }

    /**
     * Reads the original row's dcnt (expected parts), repcnt (parts reported so far), dkey and
     * send_type; NULL numeric columns read as 0 through getInt.
     */
    protected SplitInfo getSplitInfoFrom_OriginalRow(String mKey) {

        String SQLCommand = null;

        SQLCommand = "select dcnt, repcnt, dkey, send_type from "+sendTableName+" where mseq=?";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = dbCon.prepareStatement(SQLCommand);
            stmt.setBigDecimal(1, toNumber(mKey));
            rs = stmt.executeQuery();
            if(rs.next()) {

                SplitInfo info = new SplitInfo();

                info.cnt = rs.getInt("dcnt");
                info.repcnt = rs.getInt("repcnt");
                info.dkey = rs.getString("dkey");
                info.sendType = rs.getString("send_type");

                return info;
            }

            return null;

        }
        catch(SQLException e)
        {
            mLog.put(SQLCommand);
            mLog.put("Error Code - " + e.getErrorCode());
            e.printStackTrace();
            return null;
        }
        catch(Exception e)
        {
            mLog.put(SQLCommand);
            mLog.put(e);
            return null;
        }
        finally
        {
            if(rs != null)
                try { rs.close(); }
                catch(SQLException e) {
                    mLog.put(e.getMessage());
                }
            if(stmt != null)
                try { stmt.close(); }
                catch(SQLException e) {
                    mLog.put(e.getMessage());
                }
        }

    }

    /**
     * Reads the per-recipient scnt and srepcnt for one dkey and destination, returning null when
     * the row is missing or the query fails.
     */
    protected SplitInfo getSplitInfoFrom_DongboRow(String dKey, String dstAddr) {

        String SQLCommand = null;

        SQLCommand = "select scnt, srepcnt from "+dongboTableName+" where dkey=? and dstaddr=?";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = dbCon.prepareStatement(SQLCommand);
            stmt.setString(1, dKey);
            stmt.setString(2, dstAddr);
            rs = stmt.executeQuery();
            if(rs.next()) {

                SplitInfo info = new SplitInfo();

                info.cnt = rs.getInt("scnt");
                info.repcnt = rs.getInt("srepcnt");

                return info;
            }

            return null;

        }
        catch(SQLException e)
        {
            mLog.put(SQLCommand);
            mLog.put("Error Code - " + e.getErrorCode());
            e.printStackTrace();
            return null;
        }
        catch(Exception e)
        {
            mLog.put(SQLCommand);
            mLog.put(e);
            return null;
        }
        finally
        {
            if(rs != null)
                try { rs.close(); }
                catch(SQLException e) {
                    mLog.put(e.getMessage());
                }
            if(stmt != null)
                try { stmt.close(); }
                catch(SQLException e) {
                    mLog.put(e.getMessage());
                }
        }

    }

    /**
     * 분할 전송된 메세지의 결과를 원본 mseq로 로그 테이블에 이동하고,
     * 2차 DCNT가 모두 완료되었는지 확인
     */
    public int moveDuplicatedSMSResult(String smsKey, int ackResult) {

        // Handles an ack for a split part. The part's row is copied to the result table under the
        // original message key, with the part's own key in pseq and the ack code as result; then
        // the part is deleted and the group counters advance. Non-split messages return 0
        // untouched, and unlike moveMSGResult this ignores logKind.
        String kakaoMasterMSEQ = null;

        kakaoMasterMSEQ = getOriginalSNFrom_SplittedMSG(smsKey);

        if (kakaoMasterMSEQ == null) return 0;

        // 1. message result 이동
        String dstAddr = getDstAddrFrom_SplittedMSG(smsKey);

        // The recipient is needed later to find the dongbo row, so a part without a readable row
        // fails with -1 before anything is moved.
        if(dstAddr == null) return -1;

        try {

            // Both keys are trimmed and checked as numbers because the insert below splices them
            // in as quoted literals.
            smsKey = toNumericText(smsKey);
            kakaoMasterMSEQ = toNumericText(kakaoMasterMSEQ);

        } catch (NumberFormatException e) {

            mLog.put("report(ack) move error!, mseq:"+smsKey+"ack result:"+ackResult);
            mLog.put(e);
            return -1;

        }

        PreparedStatement stmt = null;

        String SQLCommand = null;
        // The table month comes from the part's request date, not from the original's.
        setLogTableName(smsKey);

        // This insert names no report_time, tcprecv_time, save_time, telecom or server_id columns,
        // so ack rows get the result table's defaults for them.
        SQLCommand = "insert into "+logTableName+
                "(mseq,dkey,dcnt,subject,dstaddr,callback,stat,text,text2,"+
                "text_type,msg_type,send_type,expiretime,"+
                "filecnt,fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,fileloc4,filesize4,fileloc5,filesize5,"+
                "filecnt_checkup,repcnt,insert_time,"+
                "request_time,send_time,result,opt_id,opt_cmp,opt_post,opt_name,"+
                expandColumns+
                "ext_col0,ext_col1,ext_col2,ext_col3,"+
                "pseq,sender_key,k_template_code,k_expiretime,k_next_type,"+	// 카카오톡 확장 필드 (sender key등)
                "k_button_name,k_button_url,k_img_link_url)"+
                " select '"+kakaoMasterMSEQ+"',dkey,dcnt,subject,dstaddr,callback,'3',text,"+
                "text2,text_type,"+
                "msg_type,send_type,expiretime,filecnt,"+
                "fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,fileloc4,filesize4,fileloc5,filesize5,"+
                "filecnt_checkup,repcnt,insert_time,"+
                "request_time,send_time,'"+ackResult+"',"+
                "opt_id,opt_cmp,opt_post,opt_name,"+
                expandColumns+
                "ext_col0,ext_col1,ext_col2,ext_col3,"+
                "'"+smsKey+"',sender_key,k_template_code,k_expiretime,k_next_type,"+				// 카카오톡 확장 필드 (sender key등)
                "k_button_name,k_button_url,k_img_link_url"+
                " from "+sendTableName+" where mseq=?";

        try
        {
            stmt = dbCon.prepareStatement(SQLCommand);
            stmt.setBigDecimal(1, toNumber(smsKey));
            stmt.executeUpdate();
            mLog.put("report(ack) move success, mseq["+smsKey+"] ack reslt["+ackResult+"]");
            stmt.close();

        }
        catch(SQLException e)
        {
            closeQuietly(null, stmt);
            mLog.put(SQLCommand);
            mLog.put("report(ack) move error!, mseq:"+smsKey+"ack result:"+ackResult);
            mLog.put("Err Code -["+ e.getErrorCode()+"]");
            mLog.put(e);

            boolean tableCreation = false;

            if(dbmsType == 8)
            {
				String eCode = e.getSQLState();
				if("42P01".equals(eCode))
				{
					if(createTable("log") != 0) return -1;
					tableCreation = true;
				} else return -1;
            }
            else
            {
            int eCode = e.getErrorCode();
            switch (dbmsType)
            {
                case 1 :

                	if(eCode == 1403)		// data not found
			{
									mLog.put("moveSMSResult() Data not found!, mseq:["+smsKey+"]");
									return 0;
			}
			if(eCode == 942)				// table or view not found
			{
                		if(createTable("log") != 0) return -1;
                		tableCreation = true;
			}  else return -1;
                	break;
                case 2 :
                    if(eCode == 1146)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 3 :
                    if(eCode == 208)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 4 :
                    if(eCode == 208)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 5 :
                    if(eCode == -204)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 6 :
                    if(eCode == -206)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 7 :
                    if(eCode == -8033)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                default :
            }
            }

            if(tableCreation)
		{
                try
                {
                    stmt = dbCon.prepareStatement(SQLCommand);
                    stmt.setBigDecimal(1, toNumber(smsKey));
                    stmt.executeUpdate();
                    System.out.println("move to log table success.... msgkey["+smsKey+"] ack rslt["+ackResult+"]");
                    mLog.put("move to log table success.... msgkey["+smsKey+"] ack rslt["+ackResult+"]");
                    stmt.close();
                }
                catch(SQLException ee)
                {
                    mLog.put(SQLCommand);
                    mLog.put("Err Code -["+ ee.getErrorCode()+"]");
                    mLog.put(ee);
                    return -1;
                }
                catch(Exception ee)
                {
                    mLog.put(SQLCommand);
                    mLog.put(ee);
                    return -1;
                }
            }
        }
        catch(Exception e)
        {
            mLog.put("report(ack) move error!, mseq:"+smsKey+"result:"+ackResult);
            mLog.put(e);
            return -1;
        }
        finally
        {
            closeQuietly(null, stmt);
        }

        try
        {

            delMsgTable(smsKey);

            // kakaoMasterMSEQ is non-null here, because the method returned early when pseq was
            // absent.
            if(kakaoMasterMSEQ != null) {

                SplitInfo splitInfo = getSplitInfoFrom_OriginalRow(kakaoMasterMSEQ);

                if(splitInfo == null) {

                    System.out.println("# WARN: Can't acquire split info from original row!");
                    mLog.put("# WARN: Can't acquire split info from original row!");

                } else {

                    // send_type 2 counts parts per recipient on the dongbo row first; only when
                    // that recipient's srepcnt reaches scnt is the recipient marked done and the
                    // original's repcnt advanced. For example, scnt 2 needs two part reports
                    // before repcnt gains one, and scnt 0 never completes.
                    if("2".equals(splitInfo.sendType)) {

                        String dkey = splitInfo.dkey;

                        updateSplitReportCountAt_DongboRow(dkey, dstAddr);
                        SplitInfo sinfo = getSplitInfoFrom_DongboRow(dkey, dstAddr);
                        if(sinfo != null) {

                            int scnt = sinfo.cnt;
                            int srepcnt = sinfo.repcnt;

                            if( scnt > 0 && srepcnt >= scnt) {

                                updateStatCompleteAt_DongboRow(dkey, dstAddr);

                                int newRepcnt = splitInfo.repcnt + 1;
                                updateSplitReportCountAt_OriginalRow(kakaoMasterMSEQ, newRepcnt);
                                int dcnt = splitInfo.cnt;
                                // When repcnt reaches dcnt the original row is moved with
                                // E_DONGBO_END. The return value is not checked, so a failed move
                                // still lets this method return 0.
                                if(newRepcnt >= dcnt) moveLogTable(kakaoMasterMSEQ, LOCALERRCODE.E_DONGBO_END);

                            }

                        }

                    } else {

                        // Other send types advance the original's repcnt once per part. With dcnt
                        // 3 and repcnt 1 the new count is 2 and the group keeps waiting; the next
                        // part gives 3 and the original moves through moveLogTable(key), which
                        // leaves it in place when logKind is 0.
                        int newRepcnt = splitInfo.repcnt + 1;
                        updateSplitReportCountAt_OriginalRow(kakaoMasterMSEQ, newRepcnt);
                        int dcnt = splitInfo.cnt;
                        if(newRepcnt >= dcnt) moveLogTable(kakaoMasterMSEQ);

                    }

                }

            }

        }
        catch(SQLException e)
        {
            e.printStackTrace();
            return -1;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        return 0;

    }

    /**
     * Final report handler. It writes telecom, result and server id onto the send row, copies the
     * row to the result table with the report and save times, deletes it, and for split parts
     * advances the group counters as moveDuplicatedSMSResult does. With logKind 0 it delegates to
     * updateMSGResult and the row stays where it is.
     */
    public int moveMSGResult(String smsKey,
                             String gKey,
                             String receiveDt,
                             String telCom, String result, String dstAddr)
    {
        String kakaoMasterMSEQ = null;
        // pseq is read before anything changes the row; it is non-null only for split parts and
        // decides which keys land in the result row's mseq and pseq.
        kakaoMasterMSEQ = getOriginalSNFrom_SplittedMSG(smsKey);

        String tcpReceiveDt = MsgUtil.getCurrentDate();

        if(logKind == 0)
            return(updateMSGResult(smsKey,gKey,receiveDt,tcpReceiveDt,telCom,result));

        PreparedStatement stmt = null;

        String dateName = null;
        String sqlReceiveDt = null, sqlTcpReceiveDt = null;

        // A receive time that is not exactly 14 characters is replaced by the current local time,
        // while a 14-character value must still pass the strict parse below. tcpReceiveDt, taken
        // from MsgUtil's current date, is replaced the same way when its length differs.
        if(receiveDt.length() != 14) {

            SimpleDateFormat rd= new SimpleDateFormat("yyyyMMddHHmmss");
            receiveDt = rd.format(new Date());

        } // End of if(receiveDt.length() != 14)

        if(tcpReceiveDt.length() != 14) {

            SimpleDateFormat trd = new SimpleDateFormat("yyyyMMddHHmmss");
            tcpReceiveDt = trd.format(new Date());

        } // End of if(tcpReceiveDt.length() != 14)

        try {

            // smsKey and kakaoMasterMSEQ are checked as numbers because the insert splices them in
            // as quoted literals; any failure returns -1 before the send row is touched.
            receiveDt = toDateDigits(receiveDt);
            smsKey = toNumericText(smsKey);
            if(kakaoMasterMSEQ != null) kakaoMasterMSEQ = toNumericText(kakaoMasterMSEQ);

        } catch (Exception e) {

            mLog.put("report move error!, mseq:"+smsKey+"result:"+result);
            mLog.put(e);
            return -1;

        }

        switch (dbmsType)
        {
            case 1 :
                dateName = "sysdate";
                sqlReceiveDt = "to_date('"+receiveDt+"','yyyymmddhh24miss')";
                sqlTcpReceiveDt = "to_date('"+tcpReceiveDt+"','yyyymmddhh24miss')";
                break;
            case 2 :
                dateName = "sysdate()";
                sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
                sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
                break;
            case 3 :
                dateName = "getdate()";
                sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
                sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
                break;
            case 4 :
                dateName = "getdate()";
                sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
                sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
                break;
            case 5 :
                dateName = "current timestamp";
                sqlReceiveDt = "to_date('"+receiveDt+"','yyyymmddhh24miss')";
                sqlTcpReceiveDt = "to_date('"+tcpReceiveDt+"','yyyymmddhh24miss')";
                break;
            case 6 :
                dateName = "current";
		    	   		sqlReceiveDt = "to_date('"+receiveDt+"','%Y%m%d%H%M%S')";
		    	   		sqlTcpReceiveDt = "to_date('"+tcpReceiveDt+"','%Y%m%d%H%M%S')";
                break;
            case 7 :
                dateName = "sysdate";
                sqlReceiveDt = "to_date('"+receiveDt+"','yyyymmddhh24miss')";
                sqlTcpReceiveDt = "to_date('"+tcpReceiveDt+"','yyyymmddhh24miss')";
                break;
            case 8 :
                dateName = "now()";
                sqlReceiveDt = "to_date('"+receiveDt+"','YYYYMMDDHH24MISS')";
                sqlTcpReceiveDt = "to_date('"+tcpReceiveDt+"','YYYYMMDDHH24MISS')";
                break;
            default :
                dateName = "sysdate";
        }

        String SQLCommand = null;
        setLogTableName(smsKey);

        // For a split part the result row takes the original key as mseq and the part key as pseq,
        // so parts are grouped under the original; other messages keep their own mseq and pseq.
        SQLCommand = "insert into "+logTableName+
                "(mseq,dkey,dcnt,subject,dstaddr,callback,stat,text,text2,"+
                "text_type,msg_type,send_type,expiretime,"+
                "filecnt,fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,fileloc4,filesize4,fileloc5,filesize5,"+
                "filecnt_checkup,repcnt,insert_time,"+
                "request_time,send_time,report_time,tcprecv_time,save_time,"+
                "telecom,result,server_id,opt_id,opt_cmp,opt_post,opt_name,"+
                expandColumns+
                "ext_col0,ext_col1,ext_col2,ext_col3,"+
                "pseq,sender_key,k_template_code,k_expiretime,k_next_type,"+	// 카카오톡 확장 필드 (sender key등)
                "k_button_name,k_button_url,k_img_link_url)"+
                " select "+
                ((kakaoMasterMSEQ != null)?("'"+kakaoMasterMSEQ+"',"):("mseq,"))+
                "dkey,dcnt,subject,dstaddr,callback,'3',text,"+
                "text2,text_type,"+
                "msg_type,send_type,expiretime,filecnt,"+
                "fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,fileloc4,filesize4,fileloc5,filesize5,"+
                "filecnt_checkup,repcnt,insert_time,"+
                "request_time,send_time,"+
                sqlReceiveDt+","+
                sqlTcpReceiveDt+","+
                dateName+",telecom,result,server_id,"+
                "opt_id,opt_cmp,opt_post,opt_name,"+
                expandColumns+
                "ext_col0,ext_col1,ext_col2,ext_col3,"+
                ((kakaoMasterMSEQ != null)?("'"+smsKey+"',"):("pseq,"))+
                "sender_key,k_template_code,k_expiretime,k_next_type,"+		// 카카오톡 확장 필드 (sender key등)
                "k_button_name,k_button_url,k_img_link_url"+
                " from "+sendTableName+" where mseq=?";

        // The send row is updated first so the insert-select below copies the new telecom, result
        // and server_id. If this update fails, nothing is moved.
        String reportCommand = "update "+sendTableName+
                " set telecom=?,result=?,server_id=?"+
                " where mseq=?";

        try
        {
            stmt = dbCon.prepareStatement(reportCommand);
            stmt.setString(1, telCom);
            stmt.setString(2, result);
            stmt.setBigDecimal(3, toNumber(gKey));
            stmt.setBigDecimal(4, toNumber(smsKey));
            stmt.executeUpdate();
            stmt.close();
        }
        catch(SQLException e)
        {
            mLog.put(reportCommand);
            mLog.put("report move error!, mseq:"+smsKey+"result:"+result);
            mLog.put("Err Code -["+ e.getErrorCode()+"]");
            mLog.put(e);
            return -1;
        }
        catch(Exception e)
        {
            mLog.put("report move error!, mseq:"+smsKey+"result:"+result);
            mLog.put(e);
            return -1;
        }
        finally
        {
            closeQuietly(null, stmt);
        }

        try
        {
            stmt = dbCon.prepareStatement(SQLCommand);
            stmt.setBigDecimal(1, toNumber(smsKey));
            stmt.executeUpdate();
            mLog.put("report move success, mseq["+smsKey+"] reslt["+result+"]");
            stmt.close();
        }
        catch(SQLException e)
        {
            closeQuietly(null, stmt);
            mLog.put(SQLCommand);
            mLog.put("report move error!, mseq:"+smsKey+"result:"+result);
            mLog.put("Err Code -["+ e.getErrorCode()+"]");
            mLog.put(e);
            boolean tableCreation = false;

            if(dbmsType == 8)
            {
				String eCode = e.getSQLState();
				if("42P01".equals(eCode))
				{
								// undefined_table
					if(createTable("log") != 0) return -1;
					tableCreation = true;
				} else return -1;
            }
            else
            {
            int eCode = e.getErrorCode();
            switch (dbmsType)
            {
                case 1 :
                	if(eCode == 1403)		// data not found
			{
									mLog.put("moveSMSResult() Data not found!, mseq:["+smsKey+"]");
									return 0;
			}
			if(eCode == 942)				// table or view not found
			{
                		if(createTable("log") != 0) return -1;
                		tableCreation = true;
			}  else return -1;
                	break;
                case 2 :
                    if(eCode == 1146)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 3 :
                    if(eCode == 208)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 4 :
                    if(eCode == 208)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 5 :
                    if(eCode == -204)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 6 :
                    if(eCode == -206)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                case 7 :
                    if(eCode == -8033)
                    {
                        if(createTable("log") != 0) return -1;
                        else tableCreation = true;
                    }  else return -1;
                    break;
                default :
            }
            }

            if(tableCreation)
		{
                try
                {
                    stmt = dbCon.prepareStatement(SQLCommand);
                    stmt.setBigDecimal(1, toNumber(smsKey));
                    stmt.executeUpdate();
                    System.out.println("move to log table success.... msgkey["+smsKey+"] rslt["+result+"]");
                    mLog.put("move to log table success.... msgkey["+smsKey+"] rslt["+result+"]");
                    stmt.close();
                }
                catch(SQLException ee)
                {
                    mLog.put(SQLCommand);
                    mLog.put("Err Code -["+ ee.getErrorCode()+"]");
                    mLog.put(ee);
                    return -1;
                }
                catch(Exception ee)
                {
                    mLog.put(SQLCommand);
                    mLog.put(ee);
                    return -1;
                }
            }
        }
        catch(Exception e)
        {
            mLog.put("report move error!, mseq:"+smsKey+"result:"+result);
            mLog.put(e);
            return -1;
        }
        finally
        {
            closeQuietly(null, stmt);
        }

        try
        {

            // The split bookkeeping follows the delete. Any SQL error in it returns -1 without
            // logging, even though the part's own move is already committed.
            delMsgTable(smsKey);

            if(kakaoMasterMSEQ != null) {

                SplitInfo splitInfo = getSplitInfoFrom_OriginalRow(kakaoMasterMSEQ);

                if(splitInfo == null) {

                    System.out.println("# WARN: Can't acquire split info from original row!");
                    mLog.put("# WARN: Can't acquire split info from original row!");

                } else {

                    // The counter rules match moveDuplicatedSMSResult: per-recipient completion
                    // for send_type 2, otherwise one increment per part, and the original moves
                    // when repcnt reaches dcnt.
                    if("2".equals(splitInfo.sendType)) {

                        String dkey = splitInfo.dkey;

                        updateSplitReportCountAt_DongboRow(dkey, dstAddr);
                        SplitInfo sinfo = getSplitInfoFrom_DongboRow(dkey, dstAddr);
                        if(sinfo != null) {

                            int scnt = sinfo.cnt;
                            int srepcnt = sinfo.repcnt;

                            if( scnt > 0 && srepcnt >= scnt) {

                                updateStatCompleteAt_DongboRow(dkey, dstAddr);

                                int newRepcnt = splitInfo.repcnt + 1;
                                updateSplitReportCountAt_OriginalRow(kakaoMasterMSEQ, newRepcnt);
                                int dcnt = splitInfo.cnt;
                                if(newRepcnt >= dcnt) moveLogTable(kakaoMasterMSEQ, LOCALERRCODE.E_DONGBO_END);

                            }

                        }

                    } else {

                        int newRepcnt = splitInfo.repcnt + 1;
                        updateSplitReportCountAt_OriginalRow(kakaoMasterMSEQ, newRepcnt);
                        int dcnt = splitInfo.cnt;
                        if(newRepcnt >= dcnt)
                            moveLogTable(kakaoMasterMSEQ);

                    }

                }

            }

        }
        catch(SQLException e)
        {
            return -1;
        }
        catch(Exception e)
        {
            return -1;
        }
        return 0;

    }

    /**
     * Deletes one send row by numeric key and rethrows failures so the move methods can report -1.
     * A missing connection returns -1 without throwing, and a key that matches no row still
     * returns 0.
     */
    public int delMsgTable(String smsKey) throws SQLException, Exception
    {
        if(dbCon == null) return -1;

        String SQLCommand = null;
        PreparedStatement stmt = null;

        SQLCommand = "delete from "+sendTableName+" where mseq=?";

        try
        {
            stmt = dbCon.prepareStatement(SQLCommand);
            stmt.setBigDecimal(1, toNumber(smsKey));
            stmt.executeUpdate();
        }
        catch(SQLException e)
        {
            mLog.put(SQLCommand);
            mLog.put("Failed to delete [MSG_QUEUE], mseq["+smsKey+"]");
            mLog.put("Err Code -["+ e.getErrorCode()+"]");
            mLog.put(e);
            throw e;
        }
        catch(Exception e)
        {
            mLog.put(SQLCommand);
            mLog.put("Failed to delete [MSG_QUEUE], mseq["+smsKey+"]");
            mLog.put(e);
            throw e;
        }
        finally
        {
            if(stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch(SQLException e)
                {
                    mLog.put(e.getMessage());
                }
            }
        }
        return 0;
    }

    /**
     * After this, dbCon is null, so the methods that test it return -1 until connect runs again. A
     * close error is logged and the field is cleared anyway.
     */
    public void close()
    {
        if(dbCon != null)
        {
            try
            { dbCon.close(); }
            catch(Exception e)
            { mLog.put(e); }
            dbCon=null;
        }
    }

    /**
     * Closes a result set and its statement, either of which may be null or already closed, and
     * logs a failure to close.
     */
    protected void closeQuietly(ResultSet rs, Statement stmt)
    {
        try { if(rs != null) rs.close(); }
        catch(SQLException e) { mLog.put(e.getMessage()); }
        try { if(stmt != null) stmt.close(); }
        catch(SQLException e) { mLog.put(e.getMessage()); }
    }

    /**
     * Trims and parses the key, so " 123 " binds as 123. A null key throws NullPointerException
     * and non-numeric text throws NumberFormatException, which the callers' generic catches turn
     * into -1 or null.
     */
    private BigDecimal toNumber(String value) {
        return new BigDecimal(value.trim());
    }

    /**
     * Only validates: the BigDecimal is built so that non-numeric text throws
     * NumberFormatException, and then it is discarded. The trimmed text is returned, so its digits
     * are kept exactly as written.
     */
    private String toNumericText(String value) {
        String text = value.trim();
        new BigDecimal(text);
        return text;
    }

    /**
     * Makes a strict round trip through SimpleDateFormat with leniency off, so out-of-range fields
     * throw ParseException instead of rolling over into the next day or month.
     */
    private String toDateDigits(String dt) throws ParseException {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        fmt.setLenient(false);
        return fmt.format(fmt.parse(dt));
    }

    /**
     * Returns 0 for text that Integer.parseInt rejects, such as "12a", after printing the stack
     * trace, so a caller cannot tell it apart from a real zero.
     */
    protected int parseInt(String str) {

        int result = 0;

        try {

            result = Integer.parseInt(str);

        } catch (NumberFormatException e) {

            e.printStackTrace();

        }

        return result;

    }

}
