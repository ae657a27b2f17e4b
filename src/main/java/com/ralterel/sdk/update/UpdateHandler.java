/*
 * Handles an "Upgrade" command that arrives as JSON. It records the reported current version, asks
 * HttpCheckUpdate whether a newer package exists, and then reports one of three outcomes: no
 * update, a package already on disk, or a freshly downloaded zip. Each outcome ends in
 * sendResponse, which wraps a "Response" JSON in a single-packet protocol frame and hands it to
 * the JniTransport. Download state passes between calls only through files under
 * ECOLINK_DOWNLOAD_DIR: the zip folder and the downloaded-version record.
 */
package com.ralterel.sdk.update;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valvoria.micar.kernel.jni.JniTransport;
import com.ralterel.sdk.base.Config;
import com.ralterel.sdk.base.FileUtil;
import com.ralterel.sdk.base.MyLogger;
import com.ralterel.sdk.base.ProtocolDataHandler;
import com.ralterel.sdk.base.SdcardUtil;
import com.ralterel.sdk.model.OnResponseListener;
import com.ralterel.sdk.model.ProtocolData;
import com.ralterel.sdk.model.ProtocolHeader;
import com.ralterel.sdk.model.RequestExtData;
import com.ralterel.sdk.model.RequestRoot;
import com.ralterel.sdk.model.ResponseExtData;
import com.ralterel.sdk.model.ResponseRoot;

public class UpdateHandler {

	/**
	 * Paths are fixed once, when the class loads, from the sdcard path. UNZIP_FILE lies inside
	 * ZIP_FILE, so deleting ZIP_FILE also removes the unzipped content.
	 */
	public static final String ECOLINK_DOWNLOAD_DIR = SdcardUtil
			.getSdcardPath() + "/ecolink/vt";
	// 保存当前版本
	public static final String CURRENT_VERSION_FILE = ECOLINK_DOWNLOAD_DIR
			+ "/currentVersion.txt";
	// 保存下载升级包的版本
	public static final String DOWNLOAD_VERSION_FILE = ECOLINK_DOWNLOAD_DIR
			+ "/downloadVersion.txt";
	public static final String ZIP_FILE = ECOLINK_DOWNLOAD_DIR + "/download";// 下载地址
	public static final String UNZIP_FILE = ECOLINK_DOWNLOAD_DIR
			+ "/download/update"; // 解压zip包所在路径

	/**
	 * Created on first use and then reused, so at most one check is in flight per handler.
	 */
	private HttpCheckUpdate mHttpCheckUpdate;

	private Context mContext;
	private JniTransport mJniTransport;

	public UpdateHandler(Context context, JniTransport jniTransport) {
		mContext = context;
		mJniTransport = jniTransport;
	}

	/** 接收到升级信息 */
	public void receiveUpdateString(String jsonData) {

		// Gson returns null for null or empty input, which is why the result is null-checked
		// before use.
		RequestRoot reqRoot = getRequestRoot(jsonData);
		if (reqRoot != null) {
			String command = reqRoot.getCommand();
			RequestExtData extData = reqRoot.getExtData();
			// The command match ignores case; any other command is dropped without a reply.
			if (!TextUtils.isEmpty(command)
					&& command.equalsIgnoreCase("Upgrade")) {
				// 服务端要求更新当前版本信息
				saveCurrentVersionToFile(extData);
				// The current version is written to file before the check starts, so the record
				// reflects this request even if the check fails.
				checkUpdate(extData);
			}
		}
	}

	private void checkUpdate(final RequestExtData extData) {
		if (mHttpCheckUpdate == null) {
			mHttpCheckUpdate = new HttpCheckUpdate(mContext);
		} else {
			// Cancels any earlier check still running before the new one is issued.
			mHttpCheckUpdate.cancel();
		}
		final ResponseExtData responseExtData = new ResponseExtData();
		mHttpCheckUpdate.checkUpdate(extData,
				new OnResponseListener<HttpResponseUpdate>() {

					@Override
					public void onResponse(HttpResponseUpdate response) {
						// A server code of 0 means no newer version; any other code leads to the
						// reuse-or-download decision.
						if (response.getCode() == 0) {
							MyLogger.error(this, Config.LOG_TAG + "当前版本已经最新");
							responseExtData.setCode("0");
							sendResponse(responseExtData);
						} else {
							if (compare(extData, response.getData())) {
								// 已经下载升级包，发送给服务端通知升级
								responseExtData.setCode("1");
								responseExtData
										.setNewVersion(response.getData()
												.getNewVersion() + "");

								String path = ZIP_FILE + "/update.zip";
								// For example, if the sdcard path is /storage/emulated/0, the
								// reported path becomes /sdcard/ecolink/vt/download/update.zip, so
								// the peer always receives the /sdcard form.
								path = path.replace(SdcardUtil.getSdcardPath(),
										"/sdcard");
								responseExtData.setFilePath(path);
								sendResponse(responseExtData);
							} else {
								// Clears the old unzipped content before a new package is fetched.
								FileUtil.delFolder(UNZIP_FILE);
								httpDownloadFile(extData, response.getData());
							}
						}
					}

					@Override
					public void onError(Exception e) {
						e.printStackTrace();
						// A network error gets the same code 0 reply as "up to date", so the peer
						// still receives an answer.
						responseExtData.setCode("0");
						sendResponse(responseExtData);
					}

				});
	}

	protected void httpDownloadFile(final RequestExtData extData,
			final AppVersionInfo appVersionInfo) {
		// 下载zip包前，删除已有的zip包
		FileUtil.delFolder(ZIP_FILE);
		final ResponseExtData responseExtData = new ResponseExtData();
		HttpDownload download = new HttpDownload(appVersionInfo.getUrl(),
				"update.zip");
		download.startDownload(new HttpDownload.IDownloadListener() {

			@Override
			public void complete() {
				MyLogger.error(UpdateHandler.this, "Download complete");
				// The request's version is replaced with the downloaded version before saving,
				// because compare matches the record's version against the server's new version.
				extData.setVersion(String.valueOf(appVersionInfo
						.getNewVersion()));
				// 保存版本号
				saveDownloadVersionToFile(extData);

				responseExtData.setCode("1");
				responseExtData.setNewVersion(String.valueOf(appVersionInfo
						.getNewVersion()));
				String path = ZIP_FILE + "/update.zip";
				path = path.replace(SdcardUtil.getSdcardPath(), "/sdcard");
				responseExtData.setFilePath(path);
				sendResponse(responseExtData);
			}

			@Override
			public void failure() {
				MyLogger.error(UpdateHandler.this, "Download failure");
				// 下载失败同样要告诉服务端
				responseExtData.setCode("0");
				sendResponse(responseExtData);
			}
		});

	}

	private void sendResponse(ResponseExtData responseExtData) {
		responseExtData.setReqCommand("Upgrade");
		ResponseRoot root = new ResponseRoot();
		root.setCommand("Response");
		root.setExtData(responseExtData);

		String extData = new Gson().toJson(root);
		byte[] sendExtData = extData.getBytes();

		// Eight zero bytes fill the header's extend field.
		byte[] extBuff = new byte[8];
		ProtocolHeader header = new ProtocolHeader();
		header.setAppId(ProtocolHeader.APP_UPGRADE);
		header.setContentLen(sendExtData.length);
		header.setExtend(extBuff);
		// The whole JSON goes in one frame: packet index 1 of a total of 1.
		header.setPacketIndex((short) 1);
		header.setTotalNum((short) 1);
		header.setType(ProtocolHeader.TYPE_STRING);

		ProtocolData protocolData = new ProtocolData();

		protocolData.setValidData(sendExtData);
		protocolData.setProtocolHeader(header);
		ProtocolDataHandler handler = new ProtocolDataHandler();
		byte[] buffSend = handler.getProtocolData(protocolData);
		// With a null transport nothing is sent and the downloaded-version record is kept; after a
		// send, the record is deleted.
		if (mJniTransport != null) {
			mJniTransport.notifyCustomData(0, buffSend, buffSend.length);
			deleteDownloadVersionFile();
		}
	}

	/** 比较下载已经保存的版本和本地版本比较，如果一致，就不用下载 */
	private boolean compare(RequestExtData extData,
			AppVersionInfo appVersionInfo) {
		// Returns true only when the record exists, is non-empty, and vendor, ic, model, os,
		// osVersion and the server's new version (compared as a string) all match; in every other
		// case it returns false.
		if (FileUtil.isFileExist(DOWNLOAD_VERSION_FILE)) {
			String downloadVersionInfo = FileUtil
					.readFile(DOWNLOAD_VERSION_FILE);
			if (TextUtils.isEmpty(downloadVersionInfo)) {
				return false;
			} else {
				RequestExtData downloadData = new Gson().fromJson(
						downloadVersionInfo, RequestExtData.class);
				if (extData.getVendor().equals(downloadData.getVendor())
						&& extData.getIc().equals(downloadData.getIc())
						&& extData.getModel().equals(downloadData.getModel())
						&& extData.getOs().equals(downloadData.getOs())
						&& extData.getOsVersion().equals(
								downloadData.getOsVersion())
						&& String.valueOf(appVersionInfo.getNewVersion())
								.equals(downloadData.getVersion())) {
					// 已经下载了更新包所有的版本信息一致就不用再下载
					return true;
				}
			}
		}
		return false;
	}

	/** 保存当前版本信息 */
	private void saveCurrentVersionToFile(RequestExtData extData) {
		// Deletes any existing file first, so the write replaces the previous record instead of
		// adding to it.
		if (FileUtil.isFileExist(CURRENT_VERSION_FILE)) {
			FileUtil.deleteFile(CURRENT_VERSION_FILE);
		}
		FileUtil.createFile(CURRENT_VERSION_FILE);
		FileUtil.writeToFile(CURRENT_VERSION_FILE, new Gson().toJson(extData),
				false);
	}

	/** 保存下载的版本信息 */
	private void saveDownloadVersionToFile(RequestExtData extData) {
		deleteDownloadVersionFile();
		FileUtil.createFile(DOWNLOAD_VERSION_FILE);
		FileUtil.writeToFile(DOWNLOAD_VERSION_FILE,
				new Gson().toJson(extData), false);
	}

	/** 删除下载保存的版本信息 */
	private void deleteDownloadVersionFile() {
		if (FileUtil.isFileExist(DOWNLOAD_VERSION_FILE)) {
			FileUtil.deleteFile(DOWNLOAD_VERSION_FILE);
		}
	}

	private RequestRoot getRequestRoot(String jsonData) {
		return new Gson().fromJson(jsonData, RequestRoot.class);
	}
}
