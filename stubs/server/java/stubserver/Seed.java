// Part of the stand-in backend (no server of the app's maker can be had): the shape of
// seed.json, read with Gson. The server's state starts from it on every start().
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Seed {
    /** key the app encrypts loginPwd with (AES/ECB/PKCS5Padding, Base64) */
    String loginPwdKey;
    /** salt of signMobile = md5(mobile + salt), sent with code 56 */
    String smsSignSalt;
    int sessionIdleMinutes;
    int smsCodeMinutes;
    /** how long an account with several roles may pick one (83) after logging in without a token */
    int accountPickMinutes;
    Version version;
    /** APP01..APP13 -> authName, in home-entry order */
    LinkedHashMap<String, String> menuNames;
    /** sub-menus of APP08 -> authName */
    LinkedHashMap<String, String> marketingNames;
    Map<String, Role> roles;
    List<Merchant> merchants = new ArrayList<>();
    List<Account> accounts = new ArrayList<>();

    static final class Version {
        int vrsnCode;
        String vrsnName;
        /** an app below this version must update */
        int minVrsnCode;
        String info;
        String downLoadeUrl;
        boolean frontPop;
    }

    static final class Role {
        String roleName;
        List<String> menus = new ArrayList<>();
        List<String> marketing = new ArrayList<>();
        boolean marketingLabel;
    }

    static final class Merchant {
        String mno;
        String merchantName;
        String merchantType;
        String mallAuth;
        String thirdPartyId;
        String orgType;
        boolean jxsqIsOpen;
        List<Branch> branches = new ArrayList<>();
        List<Store> stores = new ArrayList<>();
        PollConfig pollConfig;
        /** when set, this merchant's app must be at least this version (in place of version.minVrsnCode) */
        Integer minVrsnCode;
    }

    static final class Branch {
        String mno;
        String merName;
        boolean chainHeadStore;
    }

    static final class Store {
        String storeId;
        String storeName;
        String storeAddress;
        String mno;
    }

    static final class PollConfig {
        boolean tranPollSwitch;
        int tranPollFrequency;
        int selfFrequency;
    }

    static final class Account {
        String accountId;
        String loginAcc;
        String password;
        String mobile;
        String firstLogin;
        List<User> users = new ArrayList<>();
    }

    static final class User {
        String userId;
        String userName;
        String roleId;
        String mno;
        String storeId;
        /** "01" hidden from the role chooser, "00" shown */
        String hideAuth;
    }
}
