/*
 * Reads due multimedia message rows from the send table and manages per-key recipient rows in the
 * dongbo table, using the connection and settings held by CommonDbms (dbCon, dbmsType, the table
 * names, charSet, configVar and mLog). fetchMMSData builds a dialect-specific select for rows with
 * stat '0', a request_time already passed and msg_type 3 or 4, optionally filtered by mseq modulo,
 * and turns each row into a FetchMData. For a given key, getDongboCount and getPhoneList read the
 * recipient rows, and updateSendDongbo marks each listed recipient stat '2'. updateSendDongboEnd
 * marks the send row itself stat '2', and updateMMSFileInfo writes five file sizes back to a send
 * row.
 */
package com.client.messaging.lib.dbms;

import com.client.messaging.lib.common.MMSFileUtil;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.info.FetchMData;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class MMSDbms extends CommonDbms 
{
  /**
   * Upper bound on rows returned by one fetchMMSData call; it is written into the SQL for most
   * dialects, enforced again by the read loop, and used as the result Vector's initial capacity.
   */
  private static int MAX_FETCH_CNT=200;
  /**
   * Upper bound on addresses getPhoneList returns for one key, also used as that list's initial
   * capacity.
   */
  private static int MAX_PHONE_LIST=100;

  public MMSDbms(String prjHome,int nLogger)
  {
    super(prjHome,nLogger);
    // A logKind of 0 left by the parent constructor is replaced by 1; any other value is kept.
    if ( logKind==0 )
      logKind=1;
  }

  /**
   * Returns a Vector of FetchMData, one per due row; imod and modarg pick a slice of the table by
   * mseq. An imod of 1 skips the modulo filter, since every mseq mod 1 is 0. Otherwise only rows
   * whose mseq mod imod equals modarg are read: for example, imod 3 with modarg 1 reads mseq 1, 4,
   * 7 and so on. Callers using distinct modarg values under one imod therefore read disjoint rows.
   * A dbmsType outside 1 to 8 builds no query.
   */
  public Vector fetchMMSData(int imod,int modarg) throws SQLException,UnsupportedEncodingException
  {
    String SQLCommand = null;

    if ( imod==1 )
    {
      switch (dbmsType)
      {
        case 1 : //Oracle
          // rownum < MAX_FETCH_CNT admits at most 199 rows, and request_time is formatted in the
          // query as a 14-digit yyyymmddhh24miss string.
          SQLCommand="select mseq,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < sysdate and msg_type in ('3','4') and rownum < "+MAX_FETCH_CNT ;
                    break;
        case 2 : //MySQL
          // request_time comes back in the column's own text form and is normalized later through
          // MsgUtil.convertStrDate.
          SQLCommand="select mseq,pseq,dkey,dcnt,dstaddr,callback,request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < sysdate() and msg_type in ('3','4') limit "+MAX_FETCH_CNT;
                    break;
        case 3 : //MsSQL
          // readpast skips rows locked by other sessions instead of waiting for them.
          SQLCommand="select top "+MAX_FETCH_CNT+" mseq,pseq,dkey,dcnt,dstaddr,callback,request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" with (readpast) where stat='0' and request_time < getdate() and msg_type in ('3','4')";
                    break;  
        case 4 : //Sybase
          // The 14-digit timestamp is built from style 112 (yyyymmdd) plus the hh, mm and ss
          // pieces of style 108 (hh:mm:ss). This query has no row cap, so the read loop below is
          // what stops at MAX_FETCH_CNT.
          SQLCommand="select top "+MAX_FETCH_CNT+" mseq,pseq,dkey,dcnt,dstaddr,callback,convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)+substring(convert(char(8),request_time,108),4,2)+substring(convert(char(8),request_time,108),7,2) request_time,"+
                    "send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < getdate() and msg_type in ('3','4')";
                    break;
        case 5 : //DB2
          SQLCommand="select mseq,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < current timestamp and msg_type in ('3','4')";
                    break;
        case 6 : //Informix
          // msg_type is compared with unquoted numbers here, unlike the quoted strings in the
          // other dialects.
          SQLCommand="select mseq,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'%Y%m%d%H%M%S') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < current and msg_type in (3,4)";
            break;
        case 7 : //Oracle With JDBC
          SQLCommand="select mseq,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < sysdate and msg_type in ('3','4') and rownum < "+MAX_FETCH_CNT ;
                    break;
        case 8 :
          SQLCommand="select mseq,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'YYYYMMDDHH24MISS') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < now() and msg_type in ('3','4') limit "+MAX_FETCH_CNT;
            	    break;
      }
    }
    else
    {
      switch (dbmsType)
      {
        case 1 : //Oracle
          SQLCommand="select mseq,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < sysdate and msg_type in ('3','4') and mod(mseq,"+imod+")="+modarg+" and rownum < "+MAX_FETCH_CNT ;
                    break;
        case 2 : //MySQL
          SQLCommand="select mseq,pseq,dkey,dcnt,dstaddr,callback,request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < sysdate() and msg_type in ('3','4') and mod(mseq,"+imod+")="+modarg+" limit "+MAX_FETCH_CNT;
                    break;
        case 3 : //MsSQL
          SQLCommand="select top "+MAX_FETCH_CNT+" mseq,pseq,dkey,dcnt,dstaddr,callback,request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" with (readpast) where stat='0' and request_time < getdate() and msg_type in ('3','4') and "+modFunc+"(mseq,"+imod+")="+modarg;
                    break;
        case 4 : //Sybase
          SQLCommand="select top "+MAX_FETCH_CNT+" mseq,pseq,dkey,dcnt,dstaddr,callback,convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)+substring(convert(char(8),request_time,108),4,2)+substring(convert(char(8),request_time,108),7,2) request_time,"+
                    "send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < getdate() and msg_type in ('3','4') and mod(mseq,"+imod+")="+modarg;
                    break;
        case 5 : //DB2
          SQLCommand="select mseq,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < current timestamp and msg_type in ('3','4') and mod(mseq,"+imod+")="+modarg;
                    break;
        case 6 : //Informix
          SQLCommand="select mseq,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'%Y%m%d%H%M%S') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < current and msg_type in (3,4) and mod(mseq,"+imod+")="+modarg;
            break;
        case 7 : //Oracle with JDBC
          SQLCommand="select mseq,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < sysdate and msg_type in ('3','4') and mod(mseq,"+imod+")="+modarg+" and rownum < "+MAX_FETCH_CNT ;
                    break;
        case 8 :
          SQLCommand="select mseq,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'YYYYMMDDHH24MISS') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 from "+
                    sendTableName+" where stat='0' and request_time < now() and msg_type in ('3','4') and mod(mseq,"+imod+")="+modarg+" limit "+MAX_FETCH_CNT;

                    break;
      }
    }
    Statement stmt=null;
    ResultSet rs=null;
    int i=0;
    // Starts with capacity MAX_FETCH_CNT and grows one slot at a time if that is exceeded.
    Vector fetchRows=new Vector(MAX_FETCH_CNT,1);

    try
    {
      stmt=dbCon.createStatement();
      rs=stmt.executeQuery(SQLCommand);
      String tmpDate=null;
      while ( rs.next() )
      {
        FetchMData fetchData=new FetchMData();
				try
				{
          // A SQL NULL dkey gives null from getString, so trim throws and the key falls back to
          // "0".
          fetchData.dkey=rs.getString("dkey").trim();
				}
				catch ( NullPointerException e )
        {
          fetchData.dkey="0";
        }
        try {
          fetchData.mseq=rs.getString("mseq");
        }
        catch ( NullPointerException e ) { fetchData.mseq="";
        }

        try {
          fetchData.pseq=rs.getString("pseq");
        }
        catch ( NullPointerException e ) { fetchData.pseq="";
        }

        try {
          fetchData.dcnt=rs.getInt("dcnt");
        }
        catch ( NullPointerException e ) { fetchData.dcnt=0;
        }
        
        try {
          fetchData.filecnt=rs.getInt("filecnt");
        }
        catch ( NullPointerException e ) { fetchData.filecnt=0;
        }
        
        try {
          // Hyphens, commas, parentheses and spaces are stripped, so "(02) 555-0100" becomes
          // "025550100"; a NULL column becomes an empty string.
          fetchData.dstaddr=rs.getString("dstaddr").trim().replaceAll("[-,)( ]","");
        }
        catch( NullPointerException e ) { fetchData.dstaddr="";
        }

        try {
          // Applies the same character stripping and NULL fallback as dstaddr.
          fetchData.callback=rs.getString("callback").trim().replaceAll("[-,)( ]","");
        }
        catch( NullPointerException e ) { fetchData.callback="";
        }
             
        // Any failure reading request_time is logged with the mseq and replaced by a fixed
        // fallback date, so the row is still returned.
        try {
        	tmpDate=rs.getString("request_time").trim();
        }
        catch ( Exception e ) {
        	mLog.put("Invalied request_time!, mseq["+fetchData.mseq+"]");
        	tmpDate="2000-01-01 01:01:01";
        }
        fetchData.request_time= MsgUtil.convertStrDate(tmpDate).trim();
         
        // Only the first 14 characters of the converted date are kept; for example, a 19-character
        // result loses its last 5.
        if ( fetchData.request_time.length() > 14 ) {
          fetchData.request_time=fetchData.request_time.substring(0,14);
        }
				// Subject and text are read as raw bytes and decoded according to charSet.
				// "default" uses the platform charset, euckr or euc-kr uses EUC-KR, and any other
				// value is passed to String as a charset name. Subject is always trimmed, while
				// text is trimmed only when configVar.isTrimMessage() is true. A NULL column
				// yields null bytes, the String constructor throws, and the field becomes empty.
				if ( charSet.equalsIgnoreCase("default") ) {
				  try {
					  fetchData.subject=(new String(rs.getBytes("subject"))).trim();
					}               
          catch( NullPointerException e ) { 
          	fetchData.subject="";
          }
          try {
          	if ( configVar.isTrimMessage() )
              fetchData.text=(new String(rs.getBytes("text"))).trim();
            else
            	fetchData.text=(new String(rs.getBytes("text")));
          }
          catch( NullPointerException e ) { 
          	fetchData.text="";
          }
        }
               
        else {
       	  if (  charSet.equalsIgnoreCase("euckr") || charSet.equalsIgnoreCase("euc-kr") ) {
       		  try {
              fetchData.subject=(new String(rs.getBytes("subject"),"euc-kr")).trim();
            }
       		  catch( NullPointerException e ) {
       			  fetchData.subject="";
       			}
					  try {
					    if ( configVar.isTrimMessage() ) {
            	  fetchData.text=(new String(rs.getBytes("text"),"euc-kr")).trim();
            	}
            	else {
            	  fetchData.text=(new String(rs.getBytes("text"),"euc-kr"));
            	}
            }
            catch( NullPointerException e ) {
            	fetchData.text="";
            }                      
          }
        		  
          else {
            try {
              try {
                fetchData.subject=(new String(rs.getBytes("subject"),charSet)).trim();
              }
              catch( NullPointerException e ) {
              	fetchData.subject="";
              }
					    try {
					    	if ( configVar.isTrimMessage() )
                	fetchData.text=(new String(rs.getBytes("text"),charSet)).trim();
                else {
                  fetchData.text=(new String(rs.getBytes("text"),charSet));
                }
              }
              catch( NullPointerException e ) {
              	fetchData.text="";	
              }
            }
 	          catch ( UnsupportedEncodingException e ) {
	            // An unknown charset name ends the whole fetch, because the exception is rethrown
	            // out of the row loop.
	            throw e;
            }
          }            	
        }
        // These three columns have no null fallback. A NULL here throws NullPointerException,
        // which the outer handler logs with the SQL text and rethrows, so the call returns no
        // rows.
        fetchData.msg_type= rs.getString("msg_type").trim();
        fetchData.send_type= rs.getString("send_type").trim();
        fetchData.text_type= rs.getString("text_type").trim();
          
        try {
        	// A NULL expiretime becomes a single space, not an empty string.
        	fetchData.expiretime= rs.getString("expiretime").trim();
        }
        catch ( NullPointerException e ) {
        	fetchData.expiretime=" ";
        }

        try {
          fetchData.fileloc1= rs.getString("fileloc1");
        }
        catch ( NullPointerException e ) { fetchData.fileloc1=" ";
        }

        try {
          fetchData.fileloc2= rs.getString("fileloc2");
        }
        catch ( NullPointerException e ) { fetchData.fileloc2=" ";
        }

        try {
          fetchData.fileloc3= rs.getString("fileloc3");
        }
        catch ( NullPointerException e ) { fetchData.fileloc3=" ";
        }

        try {
          fetchData.fileloc4= rs.getString("fileloc4");
        }
        catch ( NullPointerException e ) { fetchData.fileloc4=" ";
        }

        try {
          fetchData.fileloc5= rs.getString("fileloc5");
        }
        catch ( NullPointerException e ) { fetchData.fileloc5=" ";
        }

        fetchRows.add(fetchData);
        // This count check is what limits the rows for dialects whose query has no row cap.
        if ( ++i >= MAX_FETCH_CNT )
          break;
      }
      rs.close();
      stmt.close();
      return fetchRows;
    }
    catch ( SQLException e )
    {
      mLog.put(SQLCommand);
      throw e;
    }
    catch ( NullPointerException e )
    {
      mLog.put(SQLCommand);
      throw e;
    }
    finally
    {
      // closeQuietly runs on every exit, including after the explicit closes above and on both
      // rethrow paths.
      closeQuietly(rs,stmt);
    }
  }

	/**
	 * Counts recipient rows for dKey whatever their stat. Returns -1 if the query fails, after
	 * printing and logging the error code and SQL; a result with no row also leaves -1.
	 */
	public int getDongboCount(String dKey)
	{
    String SQLCommand=null;
    PreparedStatement stmt=null;
    ResultSet rs=null;
    int dongboCount=-1;

    SQLCommand="select count(*) dcnt from "+dongboTableName+" where dkey=?";
    try
    {
      stmt=dbCon.prepareStatement(SQLCommand);
      stmt.setString(1,dKey);
      rs=stmt.executeQuery();
	    if ( rs.next() )
        dongboCount=rs.getInt("dcnt");
      return dongboCount;
    }
    catch (SQLException e)
    {
      System.out.println("Error Code - "+e.getErrorCode());
      System.out.println(SQLCommand);
      mLog.put("Error Code - "+e.getErrorCode());
      mLog.put(SQLCommand);
      return -1;
    }
    finally
    {
      closeQuietly(rs,stmt);
    }
  }

  /**
   * Returns up to MAX_PHONE_LIST dstaddr values for dKey whose stat is '0'. The addresses are
   * returned as stored, without the stripping that fetchMMSData applies. SQL errors print the
   * query and propagate to the caller.
   */
  public Vector getPhoneList(String dKey) throws SQLException
  {
    String SQLCommand = "select dstaddr from "+dongboTableName+" where dkey=? and stat='0'";

    PreparedStatement stmt=null;
    ResultSet rs=null;
    Vector phoneList=new Vector(MAX_PHONE_LIST,1);

    try
    {
      stmt=dbCon.prepareStatement(SQLCommand);
      stmt.setString(1,dKey);
      rs=stmt.executeQuery();
      int getCnt=0;
      while ( rs.next() )
      {
        phoneList.add(rs.getString("dstaddr"));
        getCnt++;
        if ( getCnt >= MAX_PHONE_LIST )
          break;
      }
      stmt.close();
      rs.close();
      return phoneList;
    }
    catch ( SQLException e )
    {
      System.out.println(SQLCommand);
      throw e;
    }
    finally
    {
      closeQuietly(rs,stmt);
    }
  }

  /**
   * Marks each address in phoneList as stat '2' for dKey, preparing one statement per address and
   * binding each element through toString. Returns 0 once every address is done, and an empty list
   * returns 0 without touching the database. On the first failure it closes the statement, logs,
   * and returns -1 without trying the remaining addresses. Updates already executed are not undone
   * here.
   */
  public int updateSendDongbo(String dKey,Vector phoneList)
  {
    String SQLCommand=new String();
    int phoneCnt=phoneList.size();
    PreparedStatement stmt=null;
    int i=0;
    while ( i < phoneCnt )
    {
      SQLCommand="update "+dongboTableName+" set stat='2' where dkey=? and dstaddr=?";
      try
      {
        stmt=dbCon.prepareStatement(SQLCommand);
        stmt.setString(1,dKey);
        stmt.setString(2,phoneList.get(i).toString());
        stmt.executeUpdate();
        stmt.close();
        i++;
      }
      catch (SQLException e)
      {
		closeQuietly(null,stmt);
		e.printStackTrace();
		System.out.println("Error Code - "+e.getErrorCode());
      	System.out.println(SQLCommand);
      	mLog.put("Error Code - "+e.getErrorCode());
      	mLog.put(SQLCommand);
      	return -1;
      }
    }
    return 0;
  }

  /**
   * Sets stat '2' on the send row whose mseq equals msgKey; the dKey argument is not used by the
   * query. Returns 0 on success and -1 after logging on any exception.
   */
  public int updateSendDongboEnd(String msgKey,String dKey)
  {
    String SQLCommand=null;
    SQLCommand="update "+sendTableName+" set stat='2' where mseq=?";

    PreparedStatement stmt=null;
    try
    {
      stmt=dbCon.prepareStatement(SQLCommand);
      stmt.setString(1,msgKey);
      stmt.executeUpdate();
      stmt.close();
      return 0;
    }
    catch (SQLException e)
    {
      System.out.println("Error Code - "+e.getErrorCode());
      System.out.println(SQLCommand);
      mLog.put("Error Code - "+e.getErrorCode());
      e.printStackTrace();
      mLog.put(SQLCommand);
      return -1;
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    	mLog.put(SQLCommand);
    	return -1;
    }
    finally
    {
      closeQuietly(null,stmt);
    }
  }

  /**
   * Writes fileSize[0] through fileSize[4] into filesize1 through filesize5 of the send row whose
   * mseq is msgKey, so fileSize needs at least five entries. A fileCnt of 0 returns 0 with no
   * update; otherwise the method returns 0 on success and -1 after logging a failure.
   */
  public int updateMMSFileInfo(String msgKey,MMSFileUtil mmfu)
  {
  	if (mmfu.fileCnt == 0 )
  	  return 0;
  	
    String SQLCommand=null;
    // The sizes are concatenated into the SQL text as numbers, while mseq is bound as a parameter.
    SQLCommand="update "+sendTableName+" set filesize1="+mmfu.fileSize[0]+",filesize2="+mmfu.fileSize[1]+",filesize3="+mmfu.fileSize[2]+",filesize4="+mmfu.fileSize[3]+",filesize5="+mmfu.fileSize[4]+" where mseq=?";

    PreparedStatement stmt=null;
    try
    {
      stmt=dbCon.prepareStatement(SQLCommand);
      stmt.setString(1,msgKey);
      stmt.executeUpdate();
      stmt.close();
      return 0;
    }
    catch (SQLException e)
    {
      System.out.println("Error Code - "+e.getErrorCode());
      System.out.println(SQLCommand);
      mLog.put("Error Code - "+e.getErrorCode());
      e.printStackTrace();
      mLog.put(SQLCommand);
      return -1;
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    	mLog.put(SQLCommand);
    	return -1;
    }
  }
}
