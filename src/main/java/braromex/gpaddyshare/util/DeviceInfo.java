/*
 * Reads details of the device and its first Google account, and builds or splits underscore-joined
 * tags from them. getDeviceTag joins the build brand with the account's local part;
 * getSuffixAfterUnderscore and getSecondToken take the part after an underscore back out of such
 * strings.
 */
package braromex.gpaddyshare.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.StringTokenizer;

public class DeviceInfo {
	private static Account findGoogleAccount(AccountManager accMan) {
		Account[] accounts = accMan.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) {
			account = accounts[0];
		} else {
			account = null;
		}
		return account;
	}

	public static String getBrandProduct() {
		return android.os.Build.BRAND + android.os.Build.PRODUCT;
	}

	/**
	 * Example: an account whose '@' sits at index 20 gives a name of its first 16 characters. With
	 * no account, no '@', or '@' at index 0, the tag is just the brand plus "_".
	 */
	public static String getDeviceTag(Context ctx) {
		String account = getAccountName(ctx);
		String name = "";
		if (account != null) {
			int at = account.indexOf("@");
			if (at > 0 && at <= 16) {
				name = account.substring(0, at);
			}
			if (at > 16) {
				name = account.substring(0, 16);
			}
		}
		return android.os.Build.BRAND + "_" + name;
	}

	public static String getSuffixAfterUnderscore(String input) {
		String result = "";
		if (input != null) {
			int findUnderScore = input.lastIndexOf("_");
			// An underscore at index 0 counts as not found, so "_abc" yields an empty string.
			if (findUnderScore > 0) {
				result = input.substring(findUnderScore + 1, input.length());
			}
		}
		return result;
	}

	public static String getSimCountry(Context ctx) {
		TelephonyManager tel = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tel.getSimCountryIso();
	}

	public static String getSecondToken(String input) {
		String result = "";
		StringTokenizer s = new StringTokenizer(input, "_");
		// StringTokenizer drops empty tokens, so "a__b" still counts as two tokens. Input such as
		// "a_b_c" or "a" yields an empty string.
		if (s.countTokens() == 2) {
			s.nextToken();
			result = s.nextToken();
		}
		return result;
	}

	public static String getAccountName(Context context) {
		String account = "no account register";
		try {
			AccountManager mAccountManager = AccountManager.get(context);
			Account gAccount = findGoogleAccount(mAccountManager);
			// Null means no Google account was found. The default text is returned only when
			// reading the accounts throws.
			account = gAccount == null ? null : gAccount.name;
		} catch (Exception ex) {
			// keep the default text when the accounts cannot be read
		}
		return account;
	}
}
