package com.bratelio.cashier.bean;

public class VersionInfo extends BaseBean {

	public String info;// 版本信息
	/**
	 * force and hasUpdate are separate flags; neither is set from the other here.
	 */
	public boolean force;// 是否强制更新
	public int vrsnCode;// 版本号
	public String downLoadeUrl;// 下载地址
	public String vrsnName;// 版本名称
	public boolean hasUpdate;// 是否有更新
	/**
	 * 是否前台弹框
	 */
	public boolean frontPopFlag;
}
