package com.client.messaging.lib.common;

import com.client.messaging.lib.info.FetchKData;
import com.client.messaging.lib.info.FetchMData;

/**
 * The single-image counterpart of MMSFileUtil for Kakao rows. Fetching, existence, extension and
 * size rules are MMSFileUtil's, applied to the one file slot of FetchKData.
 */
public class KakaoFileUtil {

	public 	int 	fileCnt;
	public 	int 	fileSize;
	public 	int 	checkFileCnt;
	public 	String 	filePath;
	public 	int 	fileType;

	private MMSFileUtil mmsFileUtil = null;

	public KakaoFileUtil(String homeDir, int maxImgFileSize, int nLogger) {
		mmsFileUtil = new MMSFileUtil(homeDir, maxImgFileSize, nLogger);
	}

	// The image slot as an MMS row, so MMSFileUtil's fetchers can rewrite its location.
	private FetchMData toMMSRow(FetchKData kData) {
		FetchMData mData = new FetchMData();
		mData.filecnt = kData.filecnt;
		mData.fileloc1 = kData.fileloc1;
		return mData;
	}

	public int checkRemoteHttp(FetchKData kData) {
		FetchMData mData = toMMSRow(kData);
		int ret = mmsFileUtil.checkRemoteHttp(mData);
		kData.fileloc1 = mData.fileloc1;
		return ret;
	}

	public int checkRemoteFtp(FetchKData kData) {
		FetchMData mData = toMMSRow(kData);
		int ret = mmsFileUtil.checkRemoteFtp(mData);
		kData.fileloc1 = mData.fileloc1;
		return ret;
	}

	public int setFileInfo(FetchKData kData) {
		int ret = mmsFileUtil.setFileInfo(kData.filecnt, kData.fileloc1, null, null, null, null);
		copyFileInfo();
		return ret;
	}

	// An image only: text and html files are refused as they are for MMS attachments.
	public int confirmFileExt() {
		int ret = mmsFileUtil.confirmAttachFileExt();
		copyFileInfo();
		return ret;
	}

	public int confirmFileSize() {
		return mmsFileUtil.confirmFileSize();
	}

	// idx 는 1부터 시작
	public String getFileName(int idx) {
		return mmsFileUtil.getFileName(idx);
	}

	private void copyFileInfo() {
		fileCnt = mmsFileUtil.fileCnt;
		checkFileCnt = mmsFileUtil.checkFileCnt;
		filePath = mmsFileUtil.filePath[0];
		fileSize = mmsFileUtil.fileSize[0];
		fileType = mmsFileUtil.fileType[0];
	}
}
