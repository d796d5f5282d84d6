/*
 * A static bridge that hands the game file locations, device and network facts, and access to the
 * current GameActivity and its billing and ads services. Most methods fetch the activity through
 * GameActivity.getGameActivity() on each call and forward to it, so none keeps its own reference.
 * Two path lookups cache their result in static fields, using the empty string to mean "not yet
 * found". Work that touches views is posted with runOnUiThread so callers on other threads can use
 * it.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quanevo.bfg.placeholder.utils.ImageGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class JProxy
{

    /**
     * Cache for getDocumentsPath; empty means it has not been resolved yet.
     */
    public static String m_srDocumentsPath = "";
    /**
     * Cache for getExternalResourcesPath; it stays empty until a storage root holding the marker
     * file is found, so a lookup that fails is repeated on the next call.
     */
    public static String m_srExternalResourcesPath = "";

    /**
     * Walks every installed application and returns the source directory of the one whose package
     * name matches this app's, ignoring case; returns null when none matches.
     */
    public static String getApkPath()
    {
        final PackageManager pm = App.getApp().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages)
        {
            if (packageInfo.packageName.equalsIgnoreCase(App.getApp().getPackageName()))
            {
                return packageInfo.sourceDir;
            }

        }

        return null;
    }

    public static String getDocumentsPath()
    {
        if (!m_srDocumentsPath.isEmpty())
        {
            return m_srDocumentsPath;
        }

        // Resolved once and then served from the cache on later calls.
        m_srDocumentsPath = App.getApp().getFilesDir().getAbsolutePath();
        return m_srDocumentsPath;
    }

    public static String getExternalResourcesPathMainObb()
    {
        GameActivity activity = GameActivity.getGameActivity();

        return activity.getExternalResourcesPathMainObb();
    }

    /**
     * Creates a Pictures folder under external storage and a subfolder inside it, and returns the
     * subfolder path with a trailing slash. The parent is made before the child because mkdir
     * creates only one level.
     */
    public static String getExternalImagesPath()
    {
        String strOutputFolder = Environment.getExternalStorageDirectory().toString();
        File pPicturesDir = new File(strOutputFolder + "/Pictures");
        if (!pPicturesDir.exists())
            pPicturesDir.mkdir();

        File pHiddenDir = new File(strOutputFolder + "/Pictures/Hidden - Snowbound");
        if (!pHiddenDir.exists())
            pHiddenDir.mkdir();

        strOutputFolder += "/Pictures/Hidden - Snowbound";
        strOutputFolder += "/";
        return strOutputFolder;
    }

    static public String getLogsPath() throws Exception
    {
        // Use the first logs folder that can be created, read and written
        String logPathExt = "/GameStudio/" + App.getApp().getPackageName() + "/logs/";
        // Candidates are tried in order: a folder under the public Downloads directory first, then
        // one inside the app's internal files directory.
        String potentialLogsFolders[] = {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
                        + logPathExt,
                App.getApp().getFilesDir() + "/logs/"
        };

        for (String potentialLogsPath : potentialLogsFolders)
        {
            File testLogPath = new File(potentialLogsPath);
            // mkdirs returns false when the folder already exists, so its result is ignored and
            // the read and write checks decide instead.
            testLogPath.mkdirs();
            if (testLogPath.canWrite() && testLogPath.canRead())
            {
                return potentialLogsPath;
            }
        }

        throw new Exception("getLogsPath() is unable to find appropriate logs directory. " +
                "You should check permissions or something...");
    }

    /**
     * Called from the game thread; the path, bytes and size are captured by the Runnable and
     * passed through unchanged.
     */
    public static void setImageToGallery(final String filePath, final byte[] pImageData, final int nImageDataSize)
    {
        // Called from the game thread; the gallery work runs on the UI thread.
        GameActivity.getGameActivity().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                ImageGallery.setImageToGallery(filePath, pImageData, nImageDataSize);
            }

        });

    }

    public static boolean checkIfFileExist(String _strFileName)
    {
        File file = new File(_strFileName);

        // True only for a path that exists and is not a directory.
        return file.exists() && !file.isDirectory();
    }

    /**
     * Tries each storage root in list order and keeps the first one where
     * "<root>/android/obb/<package>/1024.pak" exists. It returns the empty string when no root has
     * that file.
     */
    public static String getExternalResourcesPath()
    {
        if (!m_srExternalResourcesPath.isEmpty())
        {
            return m_srExternalResourcesPath;
        }

        String filesPath = "";
        String packageName = App.getApp().getPackageName();

        List<StorageUtils.StorageInfo> storageList = StorageUtils.getStorageList();

        for (int i = 0; i < storageList.size(); i++)
        {
            // For example, root "/storage/emulated/0" and package "p" give
            // "/storage/emulated/0/android/obb/p", and the check looks for ".../p/1024.pak".
            filesPath = storageList.get(i).path + "/android/obb/" + packageName;

            if (!checkIfFileExist(filesPath + "/1024.pak"))
                continue;

            m_srExternalResourcesPath = filesPath;
            break;
        }

        return m_srExternalResourcesPath;
    }

    /**
     * Builds a JSON-shaped object of ten string fields by concatenation. Even api_level is quoted
     * as a string, and a null system property is written as the text null.
     */
    public static String getSystemInfo()
    {
        String result = "{ \n";
        result += "\"vendor\": \"" + System.getProperty("java.vendor") + "\",\n";
        result += "\"vendor_url\": \"" + System.getProperty("java.vendor.url") + "\",\n";
        result += "\"name\": \"" + System.getProperty("os.name") + "\",\n";
        result += "\"architecture\": \"" + System.getProperty("os.arch") + "\",\n";
        result += "\"kernel_version\": \"" + System.getProperty("os.version") + " (" + android.os.Build.VERSION.INCREMENTAL + ")\",\n";
        result += "\"codename\": \"" + android.os.Build.VERSION.CODENAME + " " + android.os.Build.VERSION.RELEASE + "\",\n";
        result += "\"api_level\": \"" + android.os.Build.VERSION.SDK_INT + "\",\n";
        result += "\"manufacturer\": \"" + android.os.Build.MANUFACTURER + "\", \n";
        result += "\"device\": \"" + android.os.Build.DEVICE + "\",\n";
        result += "\"model_product\": \"" + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")\"\n";
        result += "}";
        return result;
    }

    public static AssetManager getAssetManager()
    {
        GameActivity activity = GameActivity.getGameActivity();

        return activity.getAssets();
    }

    /**
     * Checks Wi-Fi, then mobile, then the active network, and returns true at the first one that
     * is connected. getNetworkInfo gives null for a network type the device lacks, hence the null
     * checks.
     */
    static public boolean hasConnection()
    {
        ConnectivityManager cm =
                (ConnectivityManager) App.getApp().getBaseContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected())
        {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected())
        {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected())
        {
            return true;
        }

        return false;
    }

    /**
     * This and the delegating methods below pass their arguments straight to the current
     * GameActivity or to its billing or ads managers.
     */
    static public void showMoreGames(String param)
    {
        GameActivity.getGameActivity().showMoreGames(param);
    }

    static public void ExitGame()
    {
        GameActivity.getGameActivity().ExitGame();
    }

    static public void rateDialog()
    {
        GameActivity.getGameActivity().rateDialog();
    }

    static public void rateGame()
    {
        GameActivity.getGameActivity().rateApp();
    }

    static public void sendMail(String url)
    {
        GameActivity.getGameActivity().sendMail(url);
    }

    static public void showPage(String url)
    {
        GameActivity.getGameActivity().showPage(url);
    }

    static public String acceptAdsOffer(int type)
    {
        return GameActivity.getGameActivity().acceptAdsOffer(type);
    }

    static public void showDominiAppPage(String link)
    {
        GameActivity.getGameActivity().showDominiAppPage(link);
    }

    static public int getGameUnlockState()
    {
        // Reads the activity's field directly instead of calling a getter.
        return GameActivity.getGameActivity().m_nUnlockState;
    }

    static public boolean isGoogleStore()
    {
        return GameActivity.getGameActivity().isGoogleStore();
    }

    static public boolean isAppRated()
    {
        return GameActivity.getGameActivity().isAppRated();
    }

    static public void unlockGame(String strArgument)
    {
        GameActivity.getGameActivity().unlockGame(strArgument);
    }

    static public void saveUnlockState(int state)
    {
        GameActivity.getGameActivity().saveUnlockState(state);
    }

    static public void resetPurchase()
    {
        // Forwards to deUnlockGame.
        GameActivity.getGameActivity().deUnlockGame();
    }

    // Product ids arrive as one ";"-separated string
    static public void requestPurchaseItemInfo(String s)
    {
        // StringTokenizer skips empty tokens, so "a;;b;" yields the two ids "a" and "b";
        // countTokens is only used to size the list.
        StringTokenizer sT = new StringTokenizer(s, ";");
        ArrayList<String> items = new ArrayList<String>(sT.countTokens());
        while (sT.hasMoreTokens())
        {
            items.add(sT.nextToken());
        }
        String[] strArrayProductIds = items.toArray(new String[items.size()]);
        // Every id is requested with the product type "inapp".
        GameActivity.getGameActivity().getBillingService().requestDetails(strArrayProductIds, "inapp");
    }

    static public void startPurchaseItem(String strProductId, String strDeveloperPayload)
    {
        GameActivity.getGameActivity().purchaseInGameStoreItem(strProductId, strDeveloperPayload);
    }

    static public void consumePurchaseItem(String strPurchaseToken)
    {
        GameActivity.getGameActivity().getBillingService().consume(strPurchaseToken);
    }

    static public void acknowledgePurchaseItem(String strPurchaseToken)
    {
        GameActivity.getGameActivity().getBillingService().acknowledge(strPurchaseToken);
    }

    static public void loadInterstitialAds()
    {
        GameActivity.getGameActivity().getVideoAdsManager().loadInterstitialAds();
    }

    static public void showVideoAds(String strId)
    {
        GameActivity.getGameActivity().getVideoAdsManager().showVideoAds(strId);
    }

    static public void showInterstitialAds(String strId)
    {
        GameActivity.getGameActivity().getVideoAdsManager().showInterstitialAds(strId);
    }

    public static void showInterstitialAds() {
        GameActivity.getGameActivity().getVideoAdsManager().showInterstitialAds();
    }

    /**
     * Disabling the sleep timer means keeping the screen on. The flag is set on the game view, so
     * it runs on the UI thread.
     */
    public static void DisableSleepTimer()
    {
        GameActivity.getGameActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                GameActivity.getGameActivity().mView.setKeepScreenOn(true);
            }
        });
    }

    public static void EnableSleepTimer()
    {
        GameActivity.getGameActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Clearing the flag lets the screen time out again.
                GameActivity.getGameActivity().mView.setKeepScreenOn(false);
            }
        });
    }

    public static String getSystemLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    /**
     * True forces the soft keyboard to show. False hides it only when a view has focus, because
     * hiding needs that view's window token.
     */
    public static void showVirtualKeyboard(Boolean bValue)
    {
        InputMethodManager lInputMethodManager = (InputMethodManager) App.getApp()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (bValue)
        {
            lInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        else
        {
            View view = GameActivity.getGameActivity().getCurrentFocus();
            if (view != null)
            {
                lInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Integer codes 1 to 4 for ad kinds.
     */
    class AdsType {
        public static final int Trailer = 1;
        public static final int Banner = 2;
        public static final int GameEndRegistered = 3;
        public static final int SerialBanner = 4;
    }

    public static void checkAssets()
    {
        GameActivity.getGameActivity().checkAssets();
    }

    public static void showAssetDownLoadUI()
    {
        GameActivity.getGameActivity().showAssetDownLoadUI();
    }

    public static  void showLoadingScreen(){
        GameActivity.getGameActivity().showLoadingScreen();
    }

    public static  void removeLoadingScreen(){
        GameActivity.getGameActivity().removeLoadingScreen();
    }

}
