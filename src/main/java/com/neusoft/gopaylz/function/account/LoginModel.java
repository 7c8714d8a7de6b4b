/*
 * Keeps the logged-in user in a private SharedPreferences file and reads it back through static
 * getters, each of which builds a fresh instance over the application context. Being logged in
 * means a token key is present: saveLogin clears the file and writes the server's answer, and
 * clearLogin empties it. The other methods derive views of that data for the H5 pages. They also
 * store the selected insured person, fetched over the network, as personNo|personType.
 */
package com.neusoft.gopaylz.function.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaylz.SiApplication;
import com.neusoft.gopaylz.account.data.ComMemberInfo;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.utils.LogUtil;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.function.account.data.AuthExtra;
import com.neusoft.gopaylz.function.account.net.AccountNetOperate.LoginResult;
import com.neusoft.gopaylz.insurance.data.SiCardInfo;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;
import com.neusoft.gopaylz.jtcweb.data.PersonInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * The logged-in user (kept in SharedPreferences): account (id-card number), name, phone, token, user level
 * (l1 registered, l2 authenticated), social-insurance type and the selected person number.
 */
public class LoginModel {

    /**
     * Stored as its name under the userLevel key and matched back by name.
     */
    public enum UserLevel {
        l1, l2
    }

    /** The login's authorization: the token the server gave. */
    public static class AuthDTO {
        private final String token;

        AuthDTO(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Name of the preferences file that holds every key used below.
     */
    private static final String PREFS = "login_model";
    private final Context context;
    private final SharedPreferences prefs;

    private LoginModel(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Prefers the application context. The fallback needs a non-null argument, so a null context
     * works only while SiApplication.getContext() is non-null.
     */
    public static LoginModel Instance(Context context) {
        Context app = SiApplication.getContext();
        return new LoginModel(app != null ? app : context.getApplicationContext());
    }

    private static SharedPreferences prefs() {
        // Passes null, so it depends on SiApplication.getContext(); each call creates a new
        // LoginModel.
        return Instance(null).prefs;
    }

    public static boolean hasLogin() {
        // A saveLogin with a null token removes the key (putString with null removes it), so this
        // returns false afterwards, just as it does after clearLogin.
        return prefs().getString("token", null) != null;
    }

    public static String getLoginAccount() {
        return prefs().getString("account", null);
    }

    public static String getLoginName() {
        return prefs().getString("name", null);
    }

    public static String getLoginPhone() {
        return prefs().getString("phone", null);
    }

    public static UserLevel readUserLevel() {
        String level = prefs().getString("userLevel", null);
        // A missing or unknown stored value yields null instead of throwing, as UserLevel.valueOf
        // would.
        for (UserLevel l : UserLevel.values()) {
            if (l.name().equals(level)) {
                return l;
            }
        }
        return null;
    }

    /** The user level as the H5 pages take it ("l1"/"l2"; empty when unknown). */
    public static String readGFUserLevel() {
        UserLevel level = readUserLevel();
        return level == null ? "" : level.name();
    }

    public static AuthExtra readAuthExtra() {
        SharedPreferences p = prefs();
        String name = p.getString("siTypeName", null);
        // Null when no type name is stored, even if a siType code exists.
        return name == null ? null : new AuthExtra(p.getString("siType", null), name);
    }

    public static AuthDTO readLoginAuthDTO() {
        // Always returns an object; its token is null when logged out.
        return new AuthDTO(prefs().getString("token", null));
    }

    /** Keeps what the server answered to a login (the previous user's data is dropped). */
    public void saveLogin(LoginResult r) {
        // clear() in the same edit drops every key of the previous user, selectPnum included,
        // before the new values go in; commit writes synchronously.
        prefs.edit().clear()
                .putString("account", r.account).putString("name", r.name).putString("nickName", r.nickName)
                .putString("phone", r.phone).putString("token", r.token)
                .putBoolean("queryCard", r.extInfo != null && r.extInfo.isQueryCard())
                .commit();
        // These run as separate commits after the clear, so the level and insurance type are kept.
        saveUserLevel(r.userLevel);
        saveAuthExtra(r.authExtra);
    }

    /** Forgets the logged-in user (logout). */
    public void clearLogin() {
        prefs.edit().clear().commit();
    }

    public void saveLoginPhone(String phone) {
        prefs.edit().putString("phone", phone).commit();
    }

    public void saveUserLevel(String level) {
        prefs.edit().putString("userLevel", level).commit();
    }

    public void saveAuthExtra(AuthExtra authExtra) {
        // A null authExtra writes null for both keys, which removes them, so readAuthExtra then
        // returns null.
        prefs.edit().putString("siType", authExtra == null ? null : authExtra.getSiType())
                .putString("siTypeName", authExtra == null ? null : authExtra.getSiTypeName()).commit();
    }

    public ComMemberInfo getExtInfo() {
        // Only the queryCard flag is restored; it defaults to false.
        if (!hasLogin()) {
            return null;
        }
        ComMemberInfo info = new ComMemberInfo();
        info.setQueryCard(prefs.getBoolean("queryCard", false));
        return info;
    }

    /** The selected insured person as "personNo|personType", or null. */
    public String readSelectPnum() {
        return prefs.getString("selectPnum", null);
    }

    /** The user as the H5 pages take it (null when logged out); the selected person is the associated one. */
    public PersonInfo transferUserToPersonInfo() {
        if (!hasLogin()) {
            return null;
        }
        List<PersonInfo.AssociatedPerson> persons = new ArrayList<>();
        String pnum = readSelectPnum();
        if (pnum != null) {
            // Takes the part before the first bar: for example, "12345|1" gives "12345". A value
            // with no bar is used whole.
            persons.add(new PersonInfo.AssociatedPerson(getLoginAccount(), getLoginName(), pnum.split("\\|")[0]));
        }
        return new PersonInfo(getLoginName(), getLoginAccount(), prefs.getString("nickName", null), getLoginPhone(), persons);
    }

    public void saveSelectPnum(String personNoAndType) {
        prefs.edit().putString("selectPnum", personNoAndType).commit();
    }

    /**
     * Asks the server for the person's social-insurance cards and keeps the one with that card number (else the
     * first) as the selected person.
     */
    public void getPersonTypeAndNum(String name, String idCardNo, final String siCardNo) {
        // Builds a fresh REST client on each call, with a PersistentCookieStore set on it.
        InsuranceNetOperate operate = new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context),
                InsuranceNetOperate.class).setCookie(new PersistentCookieStore(context)).create();
        // When no client is created, nothing is requested and the selection stays unchanged.
        if (operate == null) {
            return;
        }
        operate.getSiCardList3(idCardNo, name, new NCallback<List<SiCardInfo>>(context, new TypeReference<List<SiCardInfo>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<SiCardInfo> cards) {
                // A null or empty answer keeps the previous selection.
                if (cards == null || cards.isEmpty()) {
                    return;
                }
                SiCardInfo selected = cards.get(0);
                // The loop never breaks, so with duplicate card numbers the last match wins; with
                // no match the first card stays selected.
                for (SiCardInfo card : cards) {
                    if (card.getSicardNo() != null && card.getSicardNo().equals(siCardNo)) {
                        selected = card;
                    }
                }
                // Uses the personNo|personType format that transferUserToPersonInfo splits on the
                // bar.
                saveSelectPnum(selected.getPersonNo() + "|" + selected.getPerson_type());
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                // Failures are only logged, and the stored selection is left as it was.
                LogUtil.e(LoginModel.class, "getSiCardList3: " + errorCode + " " + msg);
            }
        });
    }
}
