/*
 * Turns up to five MMS attachment locations into local files and checks them. For each slot within
 * the count, checkRemoteFtp or checkRemoteHttp downloads an FTP or HTTP URL into a "mmsfile"
 * directory under the configured home and writes the local path back into the FetchMData record.
 * setFileInfo then copies the count and paths into filePath, and checkupFileInfo fills fileSize
 * and checkFileCnt. The confirm methods, showFileInfo and getFileName read these shared arrays, so
 * they need a prior setFileInfo or checkupFileInfo. Each check reports a failure as the negative
 * one-based slot number of the first bad file.
 */
package com.client.messaging.lib.common;

import com.client.messaging.lib.inet.FtpGet;
import com.client.messaging.lib.inet.Wget;
import com.client.messaging.lib.info.FetchMData;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.regex.CPattern;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class MMSFileUtil {

	/**
	 * Byte limit used by confirmFileSize; set by the constructor and replaceable through
	 * setMaxFileSize.
	 */
	private int		maxFileSize;
	/**
	 * Declared attachment count from setFileInfo; checkupFileInfo examines only this many leading
	 * entries of filePath.
	 */
	public 	int 	fileCnt;
	/**
	 * Byte sizes by slot, zeroed at the start of every checkupFileInfo call.
	 */
	public 	int[] 	fileSize;
	/**
	 * Set only when checkupFileInfo finds every declared file present and non-empty, so it then
	 * equals fileCnt; a failed check leaves the previous value in place.
	 */
	public 	int 	checkFileCnt;
	/**
	 * Zero-based slots 0 to 4, matching fileloc1 to fileloc5; getFileName takes a one-based index
	 * into this array.
	 */
	public 	String[] filePath;
	/**
	 * Numeric type codes from getFileType, written by confirmFileExt and confirmAttachFileExt for
	 * each file they accept.
	 */
	public 	int[] 	fileType;

	/**
	 * Accepted extensions, all stored in lower case, so callers lower-case an extension before
	 * calling contains.
	 */
	Vector<String> 	fileExtSet 	= null;

	private ReadConfig configVar 		= null;
	/**
	 * Download target directory for both remote methods, built once in the constructor.
	 */
	private String	   mmsFilePath		= null;
	/**
	 * Per-queue logger from GetLogger, chosen by the qIndex constructor argument.
	 */
	private gLogger	mLog				= null;

	/**
	 * MMSFileUtil 생성자
	 * @param prjHome	PROJECT HOME 경로
	 * @param maxFileSize 	Client 최대 MMS 입력가능 파일 크기 (Byte 단위)
	 */
	public MMSFileUtil(String prjHome, int maxFileSize, int qIndex) {

		this.maxFileSize = maxFileSize;
		fileCnt 		= 0;
		checkFileCnt 	= 0;

		// All three arrays are fixed at five entries, one per fileloc field, so a count above five
		// cannot be stored.
		filePath 		= new String[5];
		fileSize 		= new int[5];

		fileType 		= new int[5];

		// The extension list must exist before any confirm method calls contains on it.
		this.setMMSFileExt();
		configVar = ReadConfig.getInstance();
		// The directory is the ReadConfig home directory plus "/mmsfile", so a home of "/app"
		// gives "/app/mmsfile".
		this.mmsFilePath 		= configVar.getHomeDir() + "/mmsfile";
		this.mLog			= GetLogger.get(qIndex);

	}

	/**
	 * 파일 transfer type이 FTP일 경우 FTP로 다운로드 받기 위한 메소드
	 *
	 * @param fData 	업무컨버전 
	 * @return int	항상 0
	 */
	public int checkRemoteFtp(FetchMData fData) {

		// Holds the FtpGet return code, where a negative value means failure. The method itself
		// always returns 0, so callers learn the outcome only from each fileloc field: the local
		// path on success, "" on failure, and unchanged when the value is not an FTP URL.
		int	result 		= 0;

		String	saveFilePath = null;


		// Each slot is handled only when filecnt reaches its number, so a filecnt of 2 processes
		// fileloc1 and fileloc2 and leaves the other three untouched.
		if(fData.filecnt >= 1)
		{
			// A null location becomes a single space so the pattern check gets a string; a slot
			// that does not match the FTP pattern keeps that space.
			if(fData.fileloc1 == null) fData.fileloc1 = " ";

			if(CPattern.isFTPURLPattern(fData.fileloc1)) {

				try {

				    mLog.put("remote ["+ fData.fileloc1 +"]");

					// The local path is computed from the file name in the URL rather than
					// returned by FtpGet, and on success this computed path replaces the URL.
					saveFilePath 	= this.mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc1);

					File checkDir	= new File(this.mmsFilePath);

					// mkdir creates only the last directory level, so a missing home directory
					// makes it fail, and the slot is cleared without any download.
					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path["+ saveFilePath +"]");
							fData.fileloc1 = "";
						} else {
							FtpGet ftpClient = new FtpGet();
							// FtpGet is given the directory, not saveFilePath; only the sign of
							// the return value is checked.
							result = ftpClient.retriveFile(fData.fileloc1, this.mmsFilePath);
							if(result <0)
							{
								mLog.put("remote get failed! -["+ saveFilePath +"]");
								fData.fileloc1 = "";
							} else {
								mLog.put("remote get success -["+ saveFilePath +"]");
								fData.fileloc1 = saveFilePath;
							}
						}


					} else {
						FtpGet ftpClient = new FtpGet();
						result = ftpClient.retriveFile(fData.fileloc1, this.mmsFilePath);
						if(result <0)
						{
							mLog.put("remote get failed! -["+ saveFilePath +"]");
							fData.fileloc1 = "";
						} else {
							mLog.put("remote get success -["+ saveFilePath +"]");
							fData.fileloc1 = saveFilePath;
						}

					}

				} catch (Exception e) {
					// Any exception, including one from the file name helper, is logged and clears
					// only this slot; the remaining slots are still processed.
					mLog.put(e);
					fData.fileloc1 = "";
				}

			}
		}
		// Same steps as the first slot, applied to fileloc2.
		if(fData.filecnt >= 2)
		{
			if(fData.fileloc2 == null) fData.fileloc2 = " ";

			if(CPattern.isFTPURLPattern(fData.fileloc2)) {

				try {

					mLog.put("remote ["+ fData.fileloc2 +"]");

					saveFilePath 	= this.mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc2);

					File checkDir	= new File(this.mmsFilePath);

					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path["+ saveFilePath +"]");
							fData.fileloc2 = "";
						} else {
							FtpGet ftpClient = new FtpGet();
							result = ftpClient.retriveFile(fData.fileloc2, this.mmsFilePath);
							if(result <0)
							{
								mLog.put("remote get failed! -["+ saveFilePath +"]");
								fData.fileloc2 = "";
							} else {
								mLog.put("remote get success -["+ saveFilePath +"]");
								fData.fileloc2 = saveFilePath;
							}
						}


					} else {
						FtpGet ftpClient = new FtpGet();
						result = ftpClient.retriveFile(fData.fileloc2, this.mmsFilePath);
						if(result <0)
						{
							mLog.put("remote get failed! -["+ saveFilePath +"]");
							fData.fileloc2 = "";
						} else {
							mLog.put("remote get success -["+ saveFilePath +"]");
							fData.fileloc2 = saveFilePath;
						}

					}

				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc2 = "";
				}

			}
		}
		// Same steps applied to fileloc3.
		if(fData.filecnt >= 3)
		{
			if(fData.fileloc3 == null) fData.fileloc3 = " ";

			if(CPattern.isFTPURLPattern(fData.fileloc3)) {

				try {

					mLog.put("remote ["+ fData.fileloc3 +"]");

					saveFilePath 	= this.mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc3);

					File checkDir	= new File(this.mmsFilePath);

					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path["+ saveFilePath +"]");
							fData.fileloc3 = "";
						} else {
							FtpGet ftpClient = new FtpGet();
							result = ftpClient.retriveFile(fData.fileloc3, this.mmsFilePath);
							if(result <0)
							{
								mLog.put("remote get failed! -["+ saveFilePath +"]");
								fData.fileloc3 = "";
							} else {
								mLog.put("remote get success -["+ saveFilePath +"]");
								fData.fileloc3 = saveFilePath;
							}
						}


					} else {
						FtpGet ftpClient = new FtpGet();
						result = ftpClient.retriveFile(fData.fileloc3, this.mmsFilePath);
						if(result <0)
						{
							mLog.put("remote get failed! -["+ saveFilePath +"]");
							fData.fileloc3 = "";
						} else {
							mLog.put("remote get success -["+ saveFilePath +"]");
							fData.fileloc3 = saveFilePath;
						}

					}

				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc3 = "";
				}

			}
		}
		// Same steps applied to fileloc4.
		if(fData.filecnt >= 4)
		{
			if(fData.fileloc4 == null) fData.fileloc4 = " ";

			if(CPattern.isFTPURLPattern(fData.fileloc4)) {

				try {
					mLog.put("remote ["+ fData.fileloc4 +"]");
					saveFilePath 	= this.mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc4);

					File checkDir	= new File(this.mmsFilePath);

					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path["+ saveFilePath +"]");
							fData.fileloc4 = "";
						} else {
							FtpGet ftpClient = new FtpGet();
							result = ftpClient.retriveFile(fData.fileloc4, this.mmsFilePath);
							if(result <0)
							{
								mLog.put("remote get failed! -["+ saveFilePath +"]");
								fData.fileloc4 = "";
							} else {
								mLog.put("remote get success -["+ saveFilePath +"]");
								fData.fileloc4 = saveFilePath;
							}
						}


					} else {
						FtpGet ftpClient = new FtpGet();
						result = ftpClient.retriveFile(fData.fileloc4, this.mmsFilePath);
						if(result <0)
						{
							mLog.put("remote get failed! -["+ saveFilePath +"]");
							fData.fileloc4 = "";
						} else {
							mLog.put("remote get success -["+ saveFilePath +"]");
							fData.fileloc4 = saveFilePath;
						}

					}

				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc4 = "";
				}

			}
		}
		// Same steps applied to fileloc5.
		if(fData.filecnt >= 5)
		{
			if(fData.fileloc5 == null) fData.fileloc5 = " ";

			if(CPattern.isFTPURLPattern(fData.fileloc5)) {

				try {
					mLog.put("remote ["+ fData.fileloc5 +"]");
					saveFilePath 	= this.mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc5);

					File checkDir	= new File(this.mmsFilePath);

					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path["+ saveFilePath +"]");
							fData.fileloc5 = "";
						} else {
							FtpGet ftpClient = new FtpGet();
							result = ftpClient.retriveFile(fData.fileloc5, this.mmsFilePath);
							if(result <0)
							{
								mLog.put("remote get failed! -["+ saveFilePath +"]");
								fData.fileloc5 = "";
							} else {
								mLog.put("remote get success -["+ saveFilePath +"]");
								fData.fileloc5 = saveFilePath;
							}
						}


					} else {
						FtpGet ftpClient = new FtpGet();
						result = ftpClient.retriveFile(fData.fileloc5, this.mmsFilePath);
						if(result <0)
						{
							mLog.put("remote get failed! -["+ saveFilePath +"]");
							fData.fileloc5 = "";
						} else {
							mLog.put("remote get success -["+ saveFilePath +"]");
							fData.fileloc5 = saveFilePath;
						}

					}

				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc5 = "";
				}

			}
		}

		// The return value is a constant; per-slot results live only in fData.
		return 0;
	}

	/**
	 * 파일 transfer type이 HTTP일 경우 HTTP로 다운로드 받기 위한 메소드
	 *
	 * @param fData 	업무컨버전 
	 * @return int		항상 0
	 */
	public int checkRemoteHttp(FetchMData fData) {

		// Mirrors checkRemoteFtp, but it matches the HTTP URL pattern and downloads with
		// Wget.wget, whose boolean result decides success.
		String	saveFilePath = null;

		if(fData.filecnt >= 1)
		{
			if(fData.fileloc1 == null) fData.fileloc1 = " ";

			// Values that are not HTTP URLs, such as local paths, are left as they are.
			if(CPattern.isHTTPURLPattern(fData.fileloc1)) {

				try {
					mLog.put("remote ["+ fData.fileloc1 +"]");

					saveFilePath 	= this.mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc1);

					File checkDir	= new File(this.mmsFilePath);

					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path["+ saveFilePath +"]");
							fData.fileloc1 = "";
						} else {
							// The directory is created first, and the download is attempted only
							// when mkdir succeeds.
							if(!Wget.wget(this.mmsFilePath, fData.fileloc1, false, false)) {
								mLog.put("remote get failed! -["+ saveFilePath +"]");
								fData.fileloc1 = "";
							} else {
								mLog.put("remote get success -["+ saveFilePath +"]");
								fData.fileloc1 = saveFilePath;
							}
						}


					} else {
						// This branch logs the raw URL once more before downloading; the other
						// slots do not.
						mLog.put(fData.fileloc1);
						if(!Wget.wget(this.mmsFilePath, fData.fileloc1, false, false)) {
							mLog.put("remote get failed! -["+ saveFilePath +"]");
							fData.fileloc1 = "";
						} else {
							mLog.put("remote get success -["+ saveFilePath +"]");
							fData.fileloc1 = saveFilePath;
						}

					}

				} catch (Exception e) {
					// An exception clears this slot only, and the remaining slots are still tried.
					mLog.put(e);
					fData.fileloc1 = "";
				}

			}
		}
		// Same HTTP steps applied to fileloc2.
		if(fData.filecnt >= 2)
		{
			if(fData.fileloc2 == null) fData.fileloc2 = " ";

			if(CPattern.isHTTPURLPattern(fData.fileloc2)) {

				try {
					mLog.put("remote ["+ fData.fileloc2 +"]");

					saveFilePath 	= this.mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc2);

					File checkDir	= new File(this.mmsFilePath);

					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path["+ saveFilePath +"]");
							fData.fileloc2 = "";
						} else {
							if(!Wget.wget(this.mmsFilePath, fData.fileloc2, false, false)) {
								mLog.put("remote get failed! -["+ saveFilePath +"]");
								fData.fileloc2 = "";
							} else {
								mLog.put("remote get success -["+ saveFilePath +"]");
								fData.fileloc2 = saveFilePath;
							}
						}


					} else {
						if(!Wget.wget(this.mmsFilePath, fData.fileloc2, false, false)) {
							mLog.put("remote get failed! -["+ saveFilePath +"]");
							fData.fileloc2 = "";
						} else {
							mLog.put("remote get success -["+ saveFilePath +"]");
							fData.fileloc2 = saveFilePath;
						}

					}

				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc2 = "";
				}

			}
		}
		// Same HTTP steps applied to fileloc3.
		if(fData.filecnt >= 3)
		{
			if(fData.fileloc3 == null) fData.fileloc3 = " ";

			if(CPattern.isHTTPURLPattern(fData.fileloc3)) {

				try {
					mLog.put("remote ["+ fData.fileloc3 +"]");

					saveFilePath 	= this.mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc3);

					File checkDir	= new File(this.mmsFilePath);

					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path["+ saveFilePath +"]");
							fData.fileloc3 = "";
						} else {
							if(!Wget.wget(this.mmsFilePath, fData.fileloc3, false, false)) {
								mLog.put("remote get failed! -["+ saveFilePath +"]");
								fData.fileloc3 = "";
							} else {
								mLog.put("remote get success -["+ saveFilePath +"]");
								fData.fileloc3 = saveFilePath;
							}
						}


					} else {
						if(!Wget.wget(this.mmsFilePath, fData.fileloc3, false, false)) {
							mLog.put("remote get failed! -["+ saveFilePath +"]");
							fData.fileloc3 = "";
						} else {
							mLog.put("remote get success -["+ saveFilePath +"]");
							fData.fileloc3 = saveFilePath;
						}

					}

				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc3 = "";
				}

			}
		}
		// Same HTTP steps applied to fileloc4.
		if(fData.filecnt >= 4)
		{
			if(fData.fileloc4 == null) fData.fileloc4 = " ";

			if(CPattern.isHTTPURLPattern(fData.fileloc4)) {

				try {
					mLog.put("remote ["+ fData.fileloc4 +"]");
					saveFilePath 	= this.mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc4);

					File checkDir	= new File(this.mmsFilePath);

					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path["+ saveFilePath +"]");
							fData.fileloc4 = "";
						} else {
							if(!Wget.wget(this.mmsFilePath, fData.fileloc4, false, false)) {
								mLog.put("remote get failed! -["+ saveFilePath +"]");
								fData.fileloc4 = "";
							} else {
								mLog.put("remote get success -["+ saveFilePath +"]");
								fData.fileloc4 = saveFilePath;
							}
						}


					} else {
						if(!Wget.wget(this.mmsFilePath, fData.fileloc4, false, false)) {
							mLog.put("remote get failed! -["+ saveFilePath +"]");
							fData.fileloc4 = "";
						} else {
							mLog.put("remote get success -["+ saveFilePath +"]");
							fData.fileloc4 = saveFilePath;
						}

					}

				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc4 = "";
				}

			}
		}
		// Same HTTP steps applied to fileloc5.
		if(fData.filecnt >= 5)
		{
			if(fData.fileloc5 == null) fData.fileloc5 = " ";

			if(CPattern.isHTTPURLPattern(fData.fileloc5)) {

				try {
					mLog.put("remote ["+ fData.fileloc5 +"]");
					saveFilePath 	= this.mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc5);

					File checkDir	= new File(this.mmsFilePath);

					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path["+ saveFilePath +"]");
							fData.fileloc5 = "";
						} else {
							if(!Wget.wget(this.mmsFilePath, fData.fileloc5, false, false)) {
								mLog.put("remote get failed! -["+ saveFilePath +"]");
								fData.fileloc5 = "";
							} else {
								mLog.put("remote get success -["+ saveFilePath +"]");
								fData.fileloc5 = saveFilePath;
							}
						}


					} else {
						if(!Wget.wget(this.mmsFilePath, fData.fileloc5, false, false)) {
							mLog.put("remote get failed! -["+ saveFilePath +"]");
							fData.fileloc5 = "";
						} else {
							mLog.put("remote get success -["+ saveFilePath +"]");
							fData.fileloc5 = saveFilePath;
						}

					}

				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc5 = "";
				}

			}
		}

		return 0;
	}

	/**
	 * FetchMData 클래스를 스트럭처로 갖는 MMSb 파일 경로 저장
	 * @param  fData 	업무컨버전 
	 * @return int		성공("1"), 실패("오류코드")
	 */
	public int setFileInfo(FetchMData fData)
	{
		// Unpacks the record into the six-argument overload, so a download method run before this
		// call decides which paths are checked.
		return this.setFileInfo(fData.filecnt, fData.fileloc1, fData.fileloc2, fData.fileloc3, fData.fileloc4, fData.fileloc5);
	}


	/**
	 * MMSb 파일 경로 저장
	 * @param fCnt 		첨부 파일 갯수 (최대 5)
         * @param fPath1	첫 번째 첨부 파일 경로
         * @param fPath2	두 번째 첨부 파일 경로
         * @param fPath3	세 번째 첨부 파일 경로
         * @param fPath4	네 번째 첨부 파일 경로
         * @param fPath5	다섯 번째 첨부 파일 경로
	 * @return int		성공("1"), 실패("오류코드")
	 */
	public int setFileInfo(int fCnt, 	String fPath1,
								 		String fPath2,
								 		String fPath3,
								 		String fPath4,
								 		String fPath5) {

		// All five slots are overwritten even when fCnt is smaller, and the check below then
		// recomputes sizes and counts from these values.
		this.fileCnt 	= fCnt;
		this.filePath[0]	 	= fPath1;
		this.filePath[1]	 	= fPath2;
		this.filePath[2]	 	= fPath3;
		this.filePath[3]	 	= fPath4;
		this.filePath[4]	 	= fPath5;

		return this.checkupFileInfo();
	}



	private void setMMSFileExt() {

		// Initial capacity 30 and growth step 1; twelve entries are added below.
		this.fileExtSet = new Vector<>(30,1);

		this.fileExtSet.addElement("txt");
		this.fileExtSet.addElement("text");
		this.fileExtSet.addElement("plan");
		this.fileExtSet.addElement("htm");
		this.fileExtSet.addElement("html");
		this.fileExtSet.addElement("jpg");
		this.fileExtSet.addElement("jpeg");
		this.fileExtSet.addElement("sis");
		this.fileExtSet.addElement("bmp");
		this.fileExtSet.addElement("mmf");
		this.fileExtSet.addElement("k3g");
		this.fileExtSet.addElement("skvm");

	}


	// 확장자별 파일 타입 코드 반환 (알 수 없는 확장자는 0)
	private int getFileType(String fileExtName) {

		// Mapping: txt, text and plan give 11; htm and html give 12; jpg and jpeg give 21; sis 22,
		// bmp 23, mmf 31, k3g 41 and skvm 42; anything else gives 0. The callers in this class
		// pass only extensions found in fileExtSet, so they never receive 0.
		if(!fileExtName.equalsIgnoreCase("txt") &&
			!fileExtName.equalsIgnoreCase("text") &&
			!fileExtName.equalsIgnoreCase("plan")) {
			if(!fileExtName.equalsIgnoreCase("htm") &&
				!fileExtName.equalsIgnoreCase("html")) {
				if(!fileExtName.equalsIgnoreCase("jpg") &&
					!fileExtName.equalsIgnoreCase("jpeg")) {
					if(fileExtName.equalsIgnoreCase("sis"))			return 22;
					else if(fileExtName.equalsIgnoreCase("bmp"))	return 23;
					else if(fileExtName.equalsIgnoreCase("mmf"))	return 31;
					else if(fileExtName.equalsIgnoreCase("k3g"))  	return 41;
					else if(fileExtName.equalsIgnoreCase("skvm")) 	return 42;
					else	return 0;
				} else 		return 21;
			} else 			return 12;
		} else 			return 11;
	}

	/**
	 * PROJECT 별 MAX FILE SIZE 변경 메소드
	 * @param 	fSize		변경할 파일 사이즈 (BYTE)
	 */
	public void setMaxFileSize(int fSize) {
		maxFileSize = fSize;
	}


	/**
	 * 파일이 존재하는지 체크
	 * @return int		성공("1"), 실패("오류코드")
	 */
	public int checkupFileInfo() {
		int fCnt = 0;
		File mFile = null;

		// All five sizes are cleared so values from an earlier message cannot survive into this
		// check.
		for(int i = 0; i < 5; i++) this.fileSize[i] = 0;

		// Stops at the first failing file and returns the negative of its one-based position.
		for (int i = 0; i < this.fileCnt; i++) {
			try {
				// A null path makes File throw NullPointerException, so a null third path returns
				// -3; a fileCnt above five reaches index 5 and returns -6 through the general
				// catch.
				mFile = new File(this.filePath[i]);
			} catch (NullPointerException e) {
				mLog.put("file not found!, filePath[" + i + "] => [" + this.filePath[i] + "]");
				return (i + 1) * -1;
			} catch (Exception e) {
				e.printStackTrace();
				return (i + 1) * -1;
			}
			if (mFile.exists()) {
				fCnt++;
				// The long length is cast to int before it is stored.
				this.fileSize[i] = (int) mFile.length();
				// An existing but empty file fails the check, for example -1 for an empty first
				// file.
				if (this.fileSize[i] == 0) {
					mLog.put("file size 0. send fail.!, filePath[" + i + "] => [" + this.filePath[i] + "]");
					return (i + 1) * -1;
				}
			} else {
				mLog.put("file not exists!, filePath[" + i + "] => [" + this.filePath[i] + "]");
				return (i + 1) * -1;
			}

		}
		// Reached only when every declared file passed, so fCnt equals fileCnt here.
		this.checkFileCnt = fCnt;

		return 1;
	}

	/**
	 * 첨부 파일 다운로드용 함수 (현재 아무 작업도 하지 않음)
	 * @return boolean	항상 true
	 */
	public boolean downFromWeb() {
		boolean result = true;

		return result;

	}

    /**
	 * 파일개수가 정상적인지 체크하는 함수
	 * @return boolean	정상(파일개수)("True"), 실패("False")
	 */
	public boolean confirmFileCount() {

		// After a successful checkupFileInfo this is true; after a failed one it compares against
		// the count left by the last successful check.
		if(this.fileCnt == this.checkFileCnt) 	return true;
		else return false;

	}

	/**
	 * 파일크기가 정상적인지 체크하는 함수
	 * @return int	    정상("0"), 실패("-" 값)
	 */
	public int confirmFileSize() {

		String logStr = null;

                // Files are compared in order against the limit; with a limit of 1000 and sizes
                // 500 and 1200 it returns -2. A size equal to the limit passes.
                for(int i = 0; i < this.checkFileCnt; i++) {

			if(this.maxFileSize < this.fileSize[i])		{
				logStr 	= "max file size[" + this.maxFileSize + " " + i + "th file size[" + this.fileSize[i] + "]";
				// The message goes to standard output rather than mLog.
				System.out.println(logStr);
				return (i + 1) * -1;
			}

		}

		return 0;

	}

	/**
	 * 메시지에 첨부되어 있는 파일의 정보를 보여주는 함수
	 */
    public void showFileInfo() {

        // Prints one line per checked file with a one-based number, for example "[1]
        // fileName=[/a/b.jpg], fileSize=[2048]".
        for(int i = 0 ; i < this.checkFileCnt ; i++) {

			String fileInfo = "[" + (i+1) + "] fileName=[" + this.filePath[i] + "], fileSize=[" + this.fileSize[i] + "]";
			System.out.println(fileInfo);

		}
		
    }

	/**
	 * 첨부 파일 확장자가 
	 * ( plan, jpg, jpeg, sis, bmp, mmf, k3g, skvm)
	 * 형태인지 체크하는 함수 (txt, text, htm, html 은 실패)
	 * @return int	정상("0"), 실패("-" 값)
	 */
	public int confirmAttachFileExt() {

		String tmpExtName;

		for(int i = 0 ; i < this.checkFileCnt ; i++) {

			// The extension is trimmed before it is compared, unlike in confirmFileExt.
			tmpExtName = MsgUtil.getFileExtentionName(this.filePath[i]).trim();

			// Text and HTML extensions are rejected here even though fileExtSet contains them, so
			// "a.html" in the first slot returns -1.
			if(tmpExtName.toLowerCase().equals("txt") ||
				tmpExtName.toLowerCase().equals("text") ||
				tmpExtName.toLowerCase().equals("htm") ||
				tmpExtName.toLowerCase().equals("html")) {

				return (i + 1) * -1;

			} else if(!this.fileExtSet.contains(tmpExtName.toLowerCase())) {
				return (i+1) * -1;
			} else {
				// fileType is filled only for files checked before a failure, so later entries
				// keep their earlier values.
				this.fileType[i] = this.getFileType(tmpExtName.toLowerCase());
			}
		}
		return 0;
	}

	/**
	 * 파일 확장자가 
	 * ( txt, text, plan, htm, html, jpg, jpeg, sis, bmp, mmf, k3g, skvm)
	 * 형태인지 체크하는 함수
	 * @return int	정상("0"), 실패("-" 값)
	 */
	public int confirmFileExt() {

		String tmpExtName;

		for(int i = 0 ; i < this.checkFileCnt ; i++) {

			// The extension is not trimmed, so surrounding spaces make an otherwise valid
			// extension fail the contains check.
			tmpExtName = MsgUtil.getFileExtentionName(this.filePath[i]);
			// Accepts all twelve listed extensions, including text and HTML, and returns the first
			// rejected slot as a negative number.
			if(!this.fileExtSet.contains(tmpExtName.toLowerCase())) {
			 	return (i+1) * -1;
			} else {
				this.fileType[i] = this.getFileType(tmpExtName.toLowerCase());
			}

		}
	 		
		return 0;
	}

	// idx 는 1부터 시작
	public String getFileName(int idx) {
                // Valid indexes run from 1 to 5; zero or a negative index gives "", and an index
                // above 5 goes past the array end and throws.
                if(idx < 1) return "";
                else return this.filePath[idx-1];

	}

    /**
     * Reads a whole file as characters using FileReader's default charset and returns its
     * contents, or "" if an IOException occurs.
     */
    public static String readTxtFile(String filePath) {
		StringBuffer strBuffer = new StringBuffer();
		
		BufferedReader in = null;
		try { 
			File mfile = new File(filePath);
			// The buffer is sized from the byte length, and only the characters read are kept, until
			// the end of the file. For a missing file FileReader throws, so the result is an empty string.
			char[] c = new char[(int)mfile.length()];
			in = new BufferedReader(new FileReader(mfile));
			// For an empty file the buffer has length zero and read returns 0, so the loop ends at
			// once and the result is "".
			for (int n; (n = in.read(c)) > 0; )
				strBuffer.append(c, 0, n);
			return strBuffer.toString();
		} catch(IOException ie) {
	    	ie.printStackTrace();
	    	return "";
	    } finally {
	    	// The reader is closed in finally on both the success and the error path; a failure
	    	// while closing is only printed.
	    	try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	} 

}
