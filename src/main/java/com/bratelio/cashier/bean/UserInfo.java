/*
 * Holds the logged-in user's profile and current merchant identity: names, role, store and
 * merchant numbers, the login token, settlement card data, category and qualification fields, and
 * several flags. Nested BranchBox entries list selectable branches. LoginUserMenu leads to Menus,
 * whose APP01 to APP13 entries each carry a showFlag, an authName and sub menus. Some string
 * fields start empty, others null, and merchantSignStatus starts with a fixed code, so a check for
 * missing data differs by field.
 */
package com.bratelio.cashier.bean;

import java.io.Serializable;
import java.util.List;

public class UserInfo extends BaseBean {

	// 登陆信息
	public String userName;// 用户姓名

	//商户身份信息
	public String roleId;//账户角色ID
	public String roleName;//账户角色名称
	public String storeName;// 门店名称
	/**
	 * These six fields start as an empty string rather than null, so a null check alone cannot
	 * tell that they were never filled.
	 */
	public String merchantName = "";// 商户身份名称
	public String merchantType = "";// 商户类型
	public String lbnkNo = "";// 绑定卡号
	public String lbnkName = "";// 结算名称
	public String mobile = "";// 手机号
	public String mno = "";// 商户号
	public String projectNo;// 项目编号
	public String storeId;// 门店Id
	public String accountId;// 账号ID
	public String account;


	public String token;// 登录系统成功后返回的凭证
	public String firstLogin; //账户是否第一次登录

	// 以下信息是组装信息，没有返回字段
	public String blindMnoOfToken;// 绑定的身份号
	public String blindMnoOfTokenMerName;// 绑定的身份的名称
	public String selectStoreId;// 记录选择了那个门店
	public String storeAddress;
	public String thirdPartyId;


	public List<BranchBox> branchBoxes;
	public LoginUserMenu loginUserMenuVo;
	/**
	 * Set from the enum each time an instance is constructed, so a new object reads as NOT_SIGNED
	 * until this field is assigned.
	 */
	public String merchantSignStatus = enums.MerchantSignStatus.NOT_SIGNED.getCode();
	public String userId;

	public  String settlementCardNo;
	public  String settlementAccName;
	/**合作状态，表示当前身份是否处于合作中状态 00:注销 01：合作中 02:暂停合作 03:永久停止  */
	public  String operationalType;

	public String mallAuth;
	public String hideAuth;
	/**
	 * 主营类目
	 */
	public String primaryCategory;
	/**
	 * 机构类型
	 */
	public String orgType;
	/**
	 * 商户经济类型
	 */
	public String businessRole;
	/**
	 * 具体类目类型
	 */
	public String thirdCategory;
	/**
	 * 专业资质类型
	 */
	public String qualificationType;
	/**
	 * 商户地址
	 */
	public String address;

	/**
	 * isJXFlag and jxsqIsOpen are plain booleans that stay false until they are assigned.
	 */
	public boolean isJXFlag;

	public boolean jxsqIsOpen;

	/**
	 * Implements Serializable directly rather than extending BaseBean; chooseFlag and
	 * chainHeadStore default to false.
	 */
	public static class BranchBox implements Serializable {

		public String merName;
		public String mno;
		public boolean chooseFlag;
		/**
		 * 是否总店
		 */
		public boolean chainHeadStore;

		@Override
		public String toString() {
			return "BranchBoxes{" +
					"merName='" + merName + '\'' +
					", mno='" + mno + '\'' +
					", chooseFlag=" + chooseFlag +
					", chainHeadStore=" + chainHeadStore +
					'}';
		}
	}

	/**
	 * Holds the Menus tree under the field name meuns.
	 */
	public static class LoginUserMenu implements Serializable {

		public Menus meuns;


	}

	/**
	 * Each APP slot has its own nested type, except APP13, which reuses MenuItem05, and APP08,
	 * which uses MarketingMenu with a typed sub menu tree instead of an Object.
	 */
	public static class Menus implements Serializable {

		public MenuItem01 APP01;
		public MenuItem02 APP02;
		public MenuItem03 APP03;
		public MenuItem04 APP04;
		public MenuItem05 APP05;
		public MenuItem06 APP06;
		public MenuItem07 APP07;
		public MarketingMenu APP08;
		public MenuItem09 APP09;
		public MenuItem10 APP10;
		public MenuItem11 APP11;
		public MenuItem12 APP12;
		public MenuItem05 APP13;

		/**
		 * Each MenuItem class has the same three fields: showFlag, authName and an untyped
		 * subMenus Object.
		 */
		public static class MenuItem01 implements Serializable {
			public boolean showFlag;
			public String authName;
			public Object subMenus;
		}

		public static class MenuItem02 implements Serializable {
			public boolean showFlag;
			public String authName;
			public Object subMenus;
		}
		public static class MenuItem03 implements Serializable {
			public boolean showFlag;
			public String authName;
			public Object subMenus;
		}

		public static class MenuItem04 implements Serializable {
			public boolean showFlag;
			public String authName;
			public Object subMenus;
		}

		public static class MenuItem05 implements Serializable {
			public boolean showFlag;
			public String authName;
			public Object subMenus;
		}

		public static class MenuItem06 implements Serializable {
			public boolean showFlag;
			public String authName;
			public Object subMenus;
		}
		public static class MenuItem07 implements Serializable {
			public boolean showFlag;
			public String authName;
			public Object subMenus;
		}

		/**
		 * Unlike the other menu items, subMenus here is a MarketingSubMenus with five named
		 * entries.
		 */
		public static class MarketingMenu implements Serializable {
			public boolean showFlag;
			public String authName;
			public MarketingSubMenus subMenus;

			public static class MarketingSubMenus implements Serializable {
				public MarketingItem marketing;
				public LabelMenuItem marketingIcon;
				public SimpleMenuItem marketMembers;
				public SimpleMenuItem scanCodeOrder;
				public SimpleMenuItem ticket;

				public static class MarketingItem implements Serializable {
					public boolean showFlag;
					public String authName;
					public Object subMenus;
				}

				/**
				 * Adds labelShowFlag beside showFlag, so the marketingIcon entry carries two
				 * separate display flags.
				 */
				public static class LabelMenuItem implements Serializable {
					public boolean labelShowFlag;
					public boolean showFlag;
					public String authName;
					public Object subMenus;
				}

				public static class SimpleMenuItem implements Serializable {
					public boolean showFlag;
					public String authName;
					public Object subMenus;
				}
			}
		}

		public static class MenuItem09 implements Serializable {
			public boolean showFlag;
			public String authName;
			public Object subMenus;
		}
		public static class MenuItem10 implements Serializable {
			public boolean showFlag;
			public String authName;
			public Object subMenus;
		}
		public static class MenuItem11 implements Serializable {
			public boolean showFlag;
			public String authName;
			public Object subMenus;
		}

		public static class MenuItem12 implements Serializable {
			public boolean showFlag;
			public String authName;
			public Object subMenus;
		}
	}
}
