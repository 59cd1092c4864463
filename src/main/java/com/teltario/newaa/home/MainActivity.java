/*
 * Home screen that, once a stored login is confirmed, lays out a grid of function shortcuts, a
 * banner carousel, a paged program list and the user's point balance, and fills them from fetcher
 * objects started in setupProfilesView. Profile, approved-function and unread-news requests run on
 * plain threads and post their results as message codes to the static mHandler, which saves
 * preferences, rebuilds the menu and starts follow-up fetches. onCreate must build that handler
 * before onStart and onResume start those threads. A stored version mismatch, or no login, sends
 * the user through Util.logOut. The class also registers the push token with the server and
 * enforces a privacy and terms agreement dialog.
 */
package com.teltario.newaa.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.teltario.newaa.CompanyInfoFetcher;
import com.teltario.newaa.ConnectivityReceiver;
import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.R;
import com.teltario.newaa.UpdateCtrl;
import com.teltario.newaa.account.AccountDeleteActivity;
import com.teltario.newaa.account.AccountSettingsActivity;
import com.teltario.newaa.account.PasswdChangeActivity;
import com.teltario.newaa.greendao.gen.DaoSession;
import com.teltario.newaa.greendao.gen.DeviceTokenDao;
import com.teltario.newaa.greendao.gen.entity.DeviceToken;
import com.teltario.newaa.mypoint.PointDashboardActivity;
import com.teltario.newaa.myshop.ShopManagementActivity;
import com.teltario.newaa.news.NewsTypeActivity;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.redeem.RedeemFetcher;
import com.teltario.newaa.service.UploadService;
import com.teltario.newaa.university.UniversityMainActivity;
import com.teltario.newaa.util.PagingScrollHelper;
import com.teltario.newaa.util.RemoteConfig;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.view.SpacesItemDecoration;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.account.AgreementSubmitApi;
import com.teltario.newaa.webservice.api.account.ApproveFuncListApi;
import com.teltario.newaa.webservice.api.account.CheckPrivacyFlagApi;
import com.teltario.newaa.webservice.api.account.DeviceTokenApi;
import com.teltario.newaa.webservice.api.account.SelfUserApi;
import com.teltario.newaa.webservice.api.news.NewsUnreadApi;
import com.teltario.newaa.webservice.database.ClockInDataBaseHelper;
import com.teltario.newaa.webservice.database.DataBaseHelper;
import com.teltario.newaa.webservice.database.OfflineDbHelper;
import com.teltario.newaa.webservice.database.TaskUploadDbHelper;
import com.teltario.newaa.webservice.item.account.ApproveFuncItem;
import com.teltario.newaa.webservice.item.account.LoginInfoItem;
import com.teltario.newaa.webservice.item.account.MeItem;
import com.teltario.newaa.webservice.item.account.PrivacyResultItem;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.bonus.ProgramItem;
import com.teltario.newaa.webservice.item.companyinfo.BannerItem;
import com.teltario.newaa.webservice.item.companyinfo.CompanyInfoItem;
import com.teltario.newaa.webservice.item.companyinfo.HomeBannerResponse;
import com.teltario.newaa.webservice.item.redeem.Point;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Acts as the upload-service callback, the connectivity listener and the company-info callback, so
 * the helper objects report straight back into this activity.
 */
public class MainActivity extends AppCompatActivity
    implements UploadService.ServiceCallbacks, ConnectivityReceiver.ConnectivityReceiverListener, CompanyInfoFetcher.ShopInfoFetchCallBack<CompanyInfoItem>  {
  public static final String LOG_TAG = "iChannel";

  /**
   * Message "what" codes for mHandler; each one matches a case in
   * MainActivityHandler.handleMessage, and obj carries an Integer count, a Boolean connectivity
   * state, an ApproveFuncItem or a MeItem.
   */
  private static final int HAVE_UNREAD_NEWS = 1;
  private static final int NO_NETWORK_CONNECTION = 2;
  private static final int APPROVE_FUNC_LIST_SUCCESS = 3;
  private static final int APPROVE_FUNC_LIST_FAIL = 4;
  private static final int SELF_USER_SUCCESS = 9;
  private static final int SELF_USER_FAIL = 10;

  /**
   * Static so the static fetchSelfUser can reach it; every onCreate replaces it, and each worker
   * thread captures the value current when the thread starts.
   */
  static Handler mHandler;

  private RecyclerView mMenu;
  private RecyclerView mIncrementalTarget;
  private ConstraintLayout mPrograms;
  private IncrementalTargetAdapter mIncrementalTargetAdapter;
  private ConstraintLayout mNews;
  private TextView mCompanyName;
  private DaoSession mDaoSession;
  private DeviceTokenDao mDeviceTokenDao;
  private MenuAdapter menuAdapter;
  private TextView mAvailablePoint;
  private ConstraintLayout mMyPoint;
  private RecyclerView mBanner;
  private BannerAdapter mBannerAdapter;
  private CompanyInfoFetcher mCompanyInfoFetcher;
  private CompanyInfoItem mCompanyInfoItem;
  private CountryBannerFetcher mCountryBannerFetcher;
  private ProgramPointFetcher mProgramPointFetcher;
  /**
   * Starts empty and is handed to the adapter in findViews; onFetchProgramPointItemsFinish
   * replaces it with the fetched list.
   */
  private List<ProgramItem> mProgramItems = new ArrayList<>();
  private RedeemFetcher mRedeemFetcher;
  private ScrollingPagerIndicator recyclerIndicatorProgram;
  private ScrollingPagerIndicator recyclerIndicatorBanner;
  private ConstraintLayout mUniversity;
  private Point mUserPoint;
  /**
   * Groups thousands for the point balance, e.g. 1234567 becomes "1,234,567" in an English locale.
   */
  DecimalFormat mDecimalFormat = new DecimalFormat("#,###");
  Preference mPreference;
  LoginInfoItem mLoginInfoItem;
  /**
   * Checkbox states from the privacy dialog: cb2 drives mPrivacyFlag and cb1 drives mClauseFlag,
   * and both are sent with the agreement.
   */
  private boolean mPrivacyFlag;
  private boolean mClauseFlag;
  PrivacyResultItem mPrivacyResultItem;
  /**
   * Kept as a field so onPause can dismiss the dialog when the screen goes to the background.
   */
  AlertDialog mPrivacyDialog = null;
  /**
   * Document type codes passed to Util.getOfficalNoticeUrl and Util.getPrivacyOfficalUrl to choose
   * which notice to link.
   */
  private int TERMS_OF_USE = 1;
  private int PRIVACY_POLICY = 2;
  /**
   * Stays null until setMenu runs; showNewsRedDot checks it before touching menuAdapter.
   */
  MenuFunction menuFunction;
  /**
   * The running upload of pending local data; null until startUpdateController.
   */
  private UpdateCtrl mUpdateCtrl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDaoSession = ((IChannelApp) getApplication()).getDaoSession();
    mDeviceTokenDao = mDaoSession.getDeviceTokenDao();

    // Must be created before isSignIn, which reads the login flag through this instance.
    mPreference = new Preference(this);
    // When not signed in the method returns before setContentView, so no views, fetchers or
    // handler are set up for this instance.
    if (!isSignIn()) {
      Util.logOut(this);
      return;
    }

    setContentView(R.layout.activity_main);
    setToolbar();
    findViews();
    setupProfilesView();
    mHandler = new MainActivityHandler(this);
    // Asks for the notification permission. Only when every requested permission is granted does
    // it enable FCM auto-init and sync the token; a partial grant returns without doing either.
    XXPermissions.with(this)
        .permission("android.permission.POST_NOTIFICATIONS")
        .request(new OnPermissionCallback() {
          @Override
          public void onGranted(List<String> permissions, boolean all) {
            if (!all) {
              return;
            }
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            syncDeviceToken();
          }
        });
  }

  /**
   * Looks up the home sections, wires the point, news and university tiles to their screens, and
   * gives each list its layout manager before any adapter or fetched data arrives.
   */
  private void findViews() {
    mCompanyName = findViewById(R.id.tv_company_name);
    mAvailablePoint = findViewById(R.id.tv_available_point);
    mPrograms = findViewById(R.id.cl_incremental_target);
    mMyPoint = findViewById(R.id.cl_my_point);
    mMyPoint.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MainActivity.this, PointDashboardActivity.class);
        startActivity(intent);
      }
    });

    mNews = findViewById(R.id.cl_news);
    mNews.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(MainActivity.this, NewsTypeActivity.class);
        startActivity(intent);
      }
    });

    mUniversity = findViewById(R.id.cl_university);
    mUniversity.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MainActivity.this, UniversityMainActivity.class);
        startActivity(intent);
      }
    });

    mMenu = findViewById(R.id.rv_menu);
    // Three-column grid for the function shortcuts, with 8 units of spacing between cells.
    mMenu.setLayoutManager(new GridLayoutManager(this, 3));
    mMenu.addItemDecoration(new SpacesItemDecoration(8));


    mBanner = findViewById(R.id.rv_edm);

    LinearLayoutManager horizontalLayoutManaager
      = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
    mBanner.setLayoutManager(horizontalLayoutManaager);


    mIncrementalTarget = findViewById(R.id.rv_incremental_target);
    LinearLayoutManager horizontalLayoutManaager2
      = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
    mIncrementalTarget.setLayoutManager(horizontalLayoutManaager2);

    // Paging helper makes the horizontal program list snap one page at a time.
    PagingScrollHelper scrollHelper = new PagingScrollHelper();
    scrollHelper.setUpRecycleView(mIncrementalTarget);

    mIncrementalTargetAdapter = new IncrementalTargetAdapter(mProgramItems);
    mIncrementalTarget.setAdapter(mIncrementalTargetAdapter);

    // The indicator counts pages from mIncrementalTarget; onFetchProgramPointItemsFinish calls
    // reattach after the list is replaced so the dot count follows.
    recyclerIndicatorProgram  = findViewById(R.id.target_indicator);
    recyclerIndicatorProgram.attachToRecyclerView(mIncrementalTarget);
  }

  /**
   * Fetches run only when a company id is stored (any non-empty value). The company fetcher gets
   * this activity as its callback, so its result comes back through onFetchDataFinish or
   * onFetchDataFail.
   */
  private void setupProfilesView(){
    if(!"".equals(Preference.getCompanyId())){
      mCompanyInfoFetcher = new CompanyInfoFetcher(MainActivity.this, this, Preference.getCompanyNo(), Preference.getUserNo());
      mCompanyInfoFetcher.fetchCompanyInfo();

      mCountryBannerFetcher = new CountryBannerFetcher(MainActivity.this, Preference.getCountryNo());
      mCountryBannerFetcher.fetchList();

      mProgramPointFetcher = new ProgramPointFetcher(MainActivity.this);
      mProgramPointFetcher.fetchList();

      mRedeemFetcher = new RedeemFetcher(MainActivity.this);
      mRedeemFetcher.fetchAvailablePoint();
    }
  }

  /**
   * Gets the current FCM token asynchronously and sends it only when no successful record of it
   * exists locally. The topic subscription at the end runs right away, whatever the token result.
   */
  private void syncDeviceToken() {
    FirebaseMessaging.getInstance().getToken()
        .addOnCompleteListener(new OnCompleteListener<String>() {
          @Override
          public void onComplete(Task<String> task) {
            if (!task.isSuccessful()) {
              Util.log("Fetching FCM registration token failed", String.valueOf(task.getException()));
              return;
            }
            // Get new FCM registration token
            String token = task.getResult();
            // A rotated token, or one never sent successfully, passes this check; a token already
            // stored with status "S" is skipped.
            if (isNeedSendDeviceToken(token)) {
              DeviceToken deviceToken = new DeviceToken();
              deviceToken.setDeviceToken(token);
              deviceToken.setCreateTime(Util.getTime());
              deviceToken.setDeviceType("Android");
              sendDeviceToken(deviceToken);
            }
          }
        });

    String TOPIC = Util.getNewsChannel();
    Util.log("News Channel", TOPIC);
    FirebaseMessaging.getInstance().subscribeToTopic(TOPIC);
  }

  @Override
  public void onStart() {
    // Rebuilds the menu at once from the approved-function set saved in preferences, then asks the
    // server for a fresh set; the handler rebuilds the menu again when the answer arrives.
    if (isSignIn()) {
      // Looks up the grid again if findViews has not assigned it.
      if (mMenu == null) {
        mMenu = findViewById(R.id.rv_menu);
      }
      setMenu();
      fetchApproveFuncList();
    }
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Dismissing here means the dialog is not left attached while the screen is away; the next
    // onResume calls fetchSelfUser, which can show it again.
    if(mPrivacyDialog!=null){
      mPrivacyDialog.dismiss();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registers on every resume so connectivity changes reach onNetworkConnectivityChanged while
    // this screen is in front.
    IChannelApp.getInstance().setConnectionListener(this);
    // A stored version that differs from the built-in one, e.g. "2.2.29" against "2.2.30", forces
    // a logout and skips the remaining steps.
    if (isVersionUpdate()) {
      Util.log("logout caused by version difference");
      Util.logOut(this);
      return;
    }
    // fetchSelfUser can raise the privacy dialog or the password notice, and fetchUnreadNews
    // refreshes the news badge.
    if (isSignIn()) {
      RemoteConfig remoteConfig = new RemoteConfig();
      remoteConfig.remoteConfigLauncher(this);
      fetchSelfUser(this);

      fetchUnreadNews();
    }
    // AppCenter analytics and crash reporting are started on every resume, signed in or not.
    AppCenter.start(getApplication(), "<APP_CENTER_APP_SECRET>",
        Analytics.class, Crashes.class);
  }

  /**
   * Only an exact string match counts as the same version; the same literal appears in the
   * onVersionClick dialog.
   */
  private boolean isVersionUpdate() {
    String appVersionName = "2.2.30";
    return !Preference.getAppVersion().equals(appVersionName);
  }

  /**
   * Set menu object list to {@link MenuAdapter}
   */
  private void setMenu() {
    // Every call makes a new MenuFunction and a new adapter, so the grid always reflects the
    // approved set held in preferences at that moment.
    Log.d(LOG_TAG, "Re-create Homepage Menu.");
    menuFunction = new MenuFunction.Builder()
      .setApproveFuncList(Preference.getApproveFuncList())
      .build(this);

    menuAdapter = new MenuAdapter(
        menuFunction.getFunctionList());
    mMenu.setAdapter(menuAdapter);
  }

  /**
   * This method create the custom toolbar.
   */
  public void setToolbar() {
    // The "DO" user type gets the avatar scaled to 72x72 pixels as its navigation icon; other
    // types have the icon removed. The title is hidden in both cases.
    UiUtil.setFullscreenMode(this);
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_setting));
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if ("DO".equals(Preference.getUserType())) {
        Drawable avatar = getResources().getDrawable(R.drawable.ic_avatar);
        Bitmap bitmapAvatar = ((BitmapDrawable) avatar).getBitmap();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapAvatar, 72, 72, true);

        BitmapDrawable iconDrawable = new BitmapDrawable(getResources(), scaledBitmap);
        getSupportActionBar().setHomeAsUpIndicator(iconDrawable);

        actionBar.setDisplayShowTitleEnabled(false);
      } else {
        toolbar.setNavigationIcon(null);

        actionBar.setDisplayShowTitleEnabled(false);
      }
    }
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(MainActivity.this, ShopManagementActivity.class);
        startActivity(intent);
      }
    });
  }

  /**
   * This method verify the user sign in. get data from Preference util.
   *
   * @return true: signin, false: signout
   */
  public boolean isSignIn() {
    return mPreference.getLogin();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main_menu, menu);

    return true;
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    return true;
  }

  /**
   * Privacy and terms open the notice URL in an external viewer, chosen by the PRIVACY_POLICY or
   * TERMS_OF_USE code. Every item then falls through to the superclass call for its return value.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.accountSettings:
        onAccountSettings();
        break;
      case R.id.pwdChange:
        onPwdChanged();
        break;
      case R.id.privacy:
        openExternalUrl(
            Util.getOfficalNoticeUrl(PRIVACY_POLICY, null));
        break;
      case R.id.logout:
        onLogoutClick();
        break;
      case R.id.version:
        onVersionClick();
        break;
      case R.id.deleteAccount:
        onAccountDelete();
        break;
      case R.id.termsOfUse:
        openExternalUrl(Util.getOfficalNoticeUrl(TERMS_OF_USE, null));
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void onAccountSettings() {
    startActivity(new Intent(this, AccountSettingsActivity.class));
  }

  private void onPwdChanged() {
    startActivity(new Intent(this, PasswdChangeActivity.class));
  }

  /**
   * Deletion takes two steps: this non-cancelable confirmation, then AccountDeleteActivity.
   * getButton returns the buttons only after show, which is why setAllCaps comes after it.
   */
  private void onAccountDelete() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.KEY_delete_account));
    builder.setMessage(getString(R.string.KEY_delete_account_declaration));
    builder.setCancelable(false);
    builder.setNegativeButton(getString(R.string.KEY_delete_account_cancel), null);
    builder.setPositiveButton(getString(R.string.KEY_delete_account_next), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(MainActivity.this, AccountDeleteActivity.class);
        startActivity(intent);
      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
  }

  /**
   * Non-cancelable notice. OK starts the password change screen in a cleared task and finishes
   * this one, so the user cannot go back to the home screen without changing the password.
   */
  private void onPwdChangedNotice() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getResources().getString(R.string.KEY_pwd_change_notice));
    builder.setCancelable(false);
    builder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(MainActivity.this, PasswdChangeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
      }
    });
    builder.show();
  }

  private void openExternalUrl(String url) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  /**
   * This method shows the logout dialog for the user. When the user confirms, the user is logged
   * out and unsubscribed from the news topic. When the user cancels, it just hides the dialog.
   */
  private void onLogoutClick() {
    Resources resources = getResources();
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle(resources.getString(R.string.dlg_logout_title));
    dialog.setMessage(resources.getString(R.string.dlg_logout_desc));
    dialog.setNegativeButton(R.string.cancel_button, null);
    dialog.setPositiveButton(resources.getString(R.string.logout),
        (dlg, which) -> {
          Util.logOut(this);
          // The topic comes from the same Util.getNewsChannel call that syncDeviceToken subscribes
          // to, so the unsubscribe matches that subscription while the channel value is unchanged.
          final String TOPIC = Util.getNewsChannel();

          FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC);
          //During logout, release all DbHelper acquired connection
          DataBaseHelper.getDb(this).releaseDb();
          ClockInDataBaseHelper.getDb(this).releaseDb();
          OfflineDbHelper.getDb(this).releaseDb();
          TaskUploadDbHelper.getDb(this).releaseDb();

          // when logout , set privacy flag to false
          Preference.setPrivacyFlag(false);
          Preference.setClauseFlag(false);
        });
    dialog.show();
  }

  /**
   * Static and given a context that is cast to Activity, so it must be called with an Activity.
   * The worker thread calls SelfUserApi and posts SELF_USER_SUCCESS with the MeItem, or
   * SELF_USER_FAIL, to the handler captured when the thread started, sending from the UI thread.
   */
  private static void fetchSelfUser(Context context) {
    new Thread(() -> {
      SelfUserApi api = new SelfUserApi(context);
      WeakReference<Handler> handlerRef = new WeakReference<>(mHandler);

      try {
        MeItem response = (MeItem) ApiUtils.getObjectFromApi(api);
        ((Activity) context).runOnUiThread(() ->
            handlerRef.get().obtainMessage(SELF_USER_SUCCESS, response).sendToTarget());

      } catch (Exception e) {
        e.printStackTrace();
        ((Activity) context).runOnUiThread(() ->
            handlerRef.get().obtainMessage(SELF_USER_FAIL).sendToTarget());
      }
    }).start();
  }

  /**
   * Same thread-and-handler pattern as fetchSelfUser. On failure the FAIL code leads the handler
   * to store a null approved set before the menu is rebuilt.
   */
  private void fetchApproveFuncList() {
    new Thread(() -> {
      ApproveFuncListApi api = new ApproveFuncListApi(this);
      WeakReference<Handler> handlerRef = new WeakReference<>(mHandler);

      try {
        ApproveFuncItem response = (ApproveFuncItem) ApiUtils.getObjectFromApi(api);
        runOnUiThread(() ->
            handlerRef.get().obtainMessage(APPROVE_FUNC_LIST_SUCCESS, response).sendToTarget()
        );
      } catch (Exception e) {
        e.printStackTrace();
        runOnUiThread(() ->
          handlerRef.get().obtainMessage(APPROVE_FUNC_LIST_FAIL).sendToTarget()
        );
      }
    }).start();
  }


  /**
   * Routes worker-thread results onto the UI thread and reaches the activity through mActivity,
   * ignoring every message once that reference is cleared.
   */
  private static class MainActivityHandler extends Handler {
    WeakReference<MainActivity> mActivity;

    MainActivityHandler(MainActivity activity) {
      mActivity = new WeakReference<>(activity);
    }

    private boolean isActivityAlive() {
      MainActivity activity = mActivity.get();
      return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public void handleMessage(Message msg) {
      if (!isActivityAlive()) return;

      switch(msg.what) {
        case HAVE_UNREAD_NEWS: {
          // obj is the boxed Integer posted by fetchUnreadNews; a count of zero or less leaves the
          // menu as it is.
          int unreadNewsCnt = (int) msg.obj;
          if (unreadNewsCnt > 0) {
            try {
              mActivity.get().showNewsRedDot(unreadNewsCnt);
            } catch (IllegalStateException e) {
              e.printStackTrace();
              Log.d(LOG_TAG, "Activity has been destroyed.");
            }
          }
          break;
        }

        case NO_NETWORK_CONNECTION:
          // obj is Util.isNetworkConnected at the time the offline copy was used. True means the
          // device is online but the server did not answer; false means there is no network.
          // Either way the warning banner is shown.
          boolean isConnected = (boolean) msg.obj;
          int messageRes = isConnected ? R.string.cannot_connect_to_server_err : R.string.no_network_err;
          ((TextView) mActivity.get().findViewById(R.id.global_warning_text)).setText(messageRes);
          mActivity.get().onNetworkConnectivityChanged(false);
          break;

        case APPROVE_FUNC_LIST_SUCCESS:
          fetchApproveFuncMenuCallback((ApproveFuncItem) msg.obj);
          break;

        case APPROVE_FUNC_LIST_FAIL:
          // getApproveFunSet(null) returns null, so a failed request stores a null approved set.
          fetchApproveFuncMenuCallback(null);
          break;
        // Saves both server flags locally, shows the agreement dialog if either is false, and
        // shows the password notice when pwdChgNotice is "Y".
        case SELF_USER_SUCCESS:
          MeItem meItem = (MeItem) msg.obj;
          Preference.setPrivacyFlag(meItem.getPrivacyFlag());
          Preference.setClauseFlag(meItem.getClauseFlag());
          if(!Preference.getPrivacyFlag() || !Preference.getClauseFlag()){
            mActivity.get().showPrivacyAlertDialog();
          }
          if(meItem.getPwdChgNotice()!=null && "Y".equals(meItem.getPwdChgNotice())){
            mActivity.get().onPwdChangedNotice();
          }
          break;
      }
    }

    /**
     * Saves the flattened set, rebuilds the menu from it, and then fetches unread news again so
     * the badge is applied to the new adapter.
     */
    private void fetchApproveFuncMenuCallback(ApproveFuncItem response) {
      mActivity.get().mPreference.setApproveFuncList(getApproveFunSet(response));
      mActivity.get().setMenu();

      mActivity.get().fetchUnreadNews();
    }
  }

  /**
   * Redraws the grid only after setMenu has created menuFunction and menuAdapter.
   */
  public void showNewsRedDot(int newsCount) {
    if (menuFunction != null) {
      menuAdapter.notifyDataSetChanged();
    }
  }

  //Shows if the network is connected or not
  @Override public void onNetworkConnectivityChanged(boolean isConnected) {
    Util.toggleView(findViewById(R.id.network_warning), !isConnected);
    // Back online: send what was kept on the device while offline.
    if (isConnected) startUpdateController();
  }

  /**
   * Upload callbacks: startUpdateController runs an upload of the pending local data with a
   * progress notification, and every finished unit reports to it on the UI thread, one at a time.
   */
  @Override public void finishUpdateController(boolean isSuccess) {
    runOnUiThread(() -> {
      if (mUpdateCtrl != null) mUpdateCtrl.onFinish(isSuccess);
    });
  }

  public void finishUpdateTask(int updateType) {
    Util.log("update task finished: " + updateType);
  }

  @Override public void startUpdateController() {
    mUpdateCtrl = new UpdateCtrl(this);
    mUpdateCtrl.start();
  }

  //----------------For Profile Section Reload data-------------
  @Override public void onFetchDataFinish(CompanyInfoItem result) {
    if(result!=null) {
      mCompanyInfoItem = result;
      Preference.setCompanyName(result.getLName());
      if("".equals(Preference.getCompanyName())){
        mCompanyName.setVisibility(View.GONE);
      } else {
        mCompanyName.setVisibility(View.VISIBLE);
        mCompanyName.setText(Preference.getCompanyName());
      }
    }
  }

  /**
   * Hides the company name when the company info cannot be loaded.
   */
  @Override public void onFetchDataFail() {
    mCompanyName.setVisibility(View.GONE);
  }

  /**
   * Flattens two levels of the structure: every child's children contribute their function string,
   * nulls are dropped and duplicates merge in the HashSet. Example: children [f1,f2] and [f2,null]
   * give {f1,f2}. A null item, or any exception while walking the structure, returns null.
   */
  public static Set<String> getApproveFunSet(ApproveFuncItem approveFuncItem){
    if(approveFuncItem==null)
      return null;

    try {
      return Stream.of(approveFuncItem.getStructure())
          .flatMap(child -> Stream.of(child.getChildren()))
          .map(grandson -> grandson.getFunction())
          .withoutNulls()
          .collect(Collectors.toCollection(HashSet::new));
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Reads the login id and country from preferences on the worker thread and posts the unread
   * count. When the answer came from offline data it also posts the connectivity state. Exceptions
   * are only printed, so no message is sent on failure.
   */
  private void fetchUnreadNews() {
    Thread t = new Thread(() -> {
      String userNo = Preference.getLoginId();
      String country = Preference.getCountry();

      NewsUnreadApi api = new NewsUnreadApi(this, userNo, country);
      WeakReference<Handler> handlerRef = new WeakReference<>(mHandler);

      try {
        int response = (int) ApiUtils.getObjectFromApi(api);
        runOnUiThread(() ->
            handlerRef.get().obtainMessage(HAVE_UNREAD_NEWS, response).sendToTarget()
        );

        // data type 1: offline data
        if (api.getDataType() == 1) {
          runOnUiThread(() ->
              handlerRef.get().obtainMessage(NO_NETWORK_CONNECTION, Util.isNetworkConnected(this)).sendToTarget()
          );
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    t.start();

  }

  /**
   * A non-empty list gets paging, the adapter and the page indicator. An empty list gets a single
   * blank BannerItem, so the carousel shows one placeholder slide with no indicator attached.
   */
  public void onFetchBannerFinish(HomeBannerResponse response) {


    if(response.getBannerList().size()>0){
      PagingScrollHelper scrollHelper = new PagingScrollHelper();
      scrollHelper.setUpRecycleView(mBanner);

      mBannerAdapter = new BannerAdapter(response.getBannerList());
      mBanner.setAdapter(mBannerAdapter);
      recyclerIndicatorBanner  = findViewById(R.id.target_indicator_edm);
      recyclerIndicatorBanner.attachToRecyclerView(mBanner);
    } else{
      List<BannerItem> bannerItems = new ArrayList<>();
      BannerItem bannerItem = new BannerItem();
      bannerItems.add(bannerItem);

      mBannerAdapter = new BannerAdapter(bannerItems);
      mBanner.setAdapter(mBannerAdapter);
    }
  }

  /**
   * A non-empty list replaces the shared list, updates the adapter and reattaches the indicator;
   * an empty list hides the whole program section.
   */
  public void onFetchProgramPointItemsFinish(List<ProgramItem> result) {

    if(result.size()>0){
      mProgramItems = result;
      mIncrementalTargetAdapter.updateList(mProgramItems);
      recyclerIndicatorProgram.reattach();
    } else{
      mPrograms.setVisibility(View.GONE);
    }

  }

  public void onFetchProgramPointItemsFail() {
    mPrograms.setVisibility(View.GONE);

  }
  /**
   * Shows the earned points formatted into the congratulation string. When an item came back, it
   * reloads the program list and the available balance so both show the new total.
   */
  public void onFetchProgramPointItemFinish(ProgramItem result, int point) {
    Toast.makeText(this, String.format(getString(R.string.bonus_congratulations), point), Toast.LENGTH_SHORT).show();
    if(result!=null) {
      mProgramPointFetcher.fetchList();
      mRedeemFetcher.fetchAvailablePoint();
    }
  }

  /**
   * Reloads the list after a failure so the cards match the server again.
   */
  public void onFetchProgramPointItemFail() {
    mProgramPointFetcher.fetchList();
  }

  public void onFetchBannerFail() {
  }

  public void onFetchProgramPointItemFail(RegisterResponseItem response) {
    Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
  }

  public void onFetchBannerFail(RegisterResponseItem response) {
    Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
  }

  public void onFetchProgramPointItemsFail(RegisterResponseItem response) {
    Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
  }

  /**
   * Null or empty tokens are never sent. Otherwise it looks for a row with this token and status
   * "S", newest first, limit 1. Example: a stored "abc"/S with current token "abc" gives false; a
   * rotated "xyz" finds no row and gives true.
   */
  private boolean isNeedSendDeviceToken(String token) {
    if ((token == null) || token.isEmpty()) {
      return false;
    }

    QueryBuilder<DeviceToken> qb = mDeviceTokenDao.queryBuilder();
    qb.where(DeviceTokenDao.Properties.DeviceToken.eq(token))
        .where(DeviceTokenDao.Properties.StatusCode.eq("S"));
    List<DeviceToken> deviceTokenList = qb.orderDesc(DeviceTokenDao.Properties.CreateTime).limit(1).list();
    return deviceTokenList == null || deviceTokenList.size() == 0;
  }

  /**
   * Only the token string of the argument is used. When the server answers "S", every stored row
   * is deleted and one fresh "S" record is inserted, so after a success the table holds just the
   * latest sent token, which isNeedSendDeviceToken checks against.
   */
  private void sendDeviceToken(final DeviceToken deviceToken) {
    String deviceTokenId = deviceToken.getDeviceToken();
    new Thread(() -> {
      DeviceTokenApi deviceTokenApi = new DeviceTokenApi(
          MainActivity.this.getApplicationContext(), deviceTokenId, "Android");
      try {
        String result = null;
        result = (String) ApiUtils.getObjectFromApi(deviceTokenApi);
        if (result.equals("S")) {
          DeviceToken deviceToken1 = new DeviceToken();
          deviceToken1.setDeviceToken(deviceTokenId);
          deviceToken1.setCreateTime(Util.getTime());
          deviceToken1.setDeviceType("Android");
          deviceToken1.setStatusCode("S");

          mDeviceTokenDao.deleteAll();
          mDeviceTokenDao.insert(deviceToken1);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }).start();
  }

  /**
   * The version shown here is a literal and has to match the value in isVersionUpdate.
   */
  private void onVersionClick() {
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setMessage(getString(R.string.version) + ": NewAA_2.2.30");
    dialog.setPositiveButton(getResources().getString(R.string.ok_button), null);
    dialog.show();
  }

  /**
   * Keeps the point object and shows its available balance with thousands grouping, e.g. 12500 as
   * "12,500".
   */
  public void onFetchPointFinish(Point response) {
    mUserPoint = response;
    mAvailablePoint.setText(mDecimalFormat.format(response.getAvailablePoint()));
  }

  /**
   * Asks the server only when a local flag is false. It stores the returned flags and, if either
   * is still false, shows the agreement dialog on the UI thread.
   */
  private void checkPrivacy(){

    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          if(!Preference.getPrivacyFlag() || !Preference.getClauseFlag()){
            mLoginInfoItem = (LoginInfoItem) ApiUtils.getObjectFromApi(new CheckPrivacyFlagApi(MainActivity.this));
            Preference.setPrivacyFlag(mLoginInfoItem.getMe().getPrivacyFlag());
            Preference.setClauseFlag(mLoginInfoItem.getMe().getClauseFlag());
            if(!mLoginInfoItem.getMe().getPrivacyFlag() || !mLoginInfoItem.getMe().getClauseFlag()){
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  showPrivacyAlertDialog();
                }
              });
            }
          }
        } catch (Exception e) {
          Util.log(e.toString());
        }
      }
    }).start();
  }

  /**
   * Builds the agreement dialog with two checkboxes and two links. Touching outside does not close
   * it, and a back-key cancel finishes the activity. Submit acts only when the privacy box (cb2)
   * is checked: it sends both flags on a worker thread and closes the dialog at once without
   * waiting for the reply.
   */
  private void showPrivacyAlertDialog(){
    Log.e("TAG", "run: showPrivacyAlertDialog");
    mPrivacyFlag = false;
    mClauseFlag = false;
    AlertDialog.Builder mPrivacyComfirmDialog = new AlertDialog.Builder(MainActivity.this);
    View view  = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_privacy, null);
    TextView tvSubmitButton = view.findViewById(R.id.dialog_text);
    CheckBox cb1 = view.findViewById(R.id.dialog_privacy_cb1);
    CheckBox cb2 = view.findViewById(R.id.dialog_privacy_cb2);
    TextView tvTermsOfUse = view.findViewById(R.id.tv_terms_of_use);
    TextView tvPrivacyPolicy = view.findViewById(R.id.tv_privacy_policy);

    // The text is rendered from HTML and given LinkMovementMethod so its links can be tapped
    // inside the dialog.
    tvTermsOfUse.setText(Html.fromHtml(Util.getPrivacyOfficalUrl(MainActivity.this, TERMS_OF_USE)));
    tvTermsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
    tvPrivacyPolicy.setText(Html.fromHtml(Util.getPrivacyOfficalUrl(MainActivity.this, PRIVACY_POLICY)));
    tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        validPrivacyChecked(cb1, cb2, tvSubmitButton);
        if(isChecked){
          mClauseFlag = true;
        } else {
          mClauseFlag = false;
        }
      }
    });

    cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        validPrivacyChecked(cb1, cb2, tvSubmitButton);
        if(isChecked){
          mPrivacyFlag = true;
        } else {
          mPrivacyFlag = false;
        }
      }
    });

    mPrivacyComfirmDialog.setTitle(getResources().getString(R.string.privacy_dialog_title));
    mPrivacyComfirmDialog.setView(view);

    mPrivacyDialog = mPrivacyComfirmDialog.create();
    mPrivacyDialog.setCanceledOnTouchOutside(false);
    mPrivacyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
      mPrivacyDialog.dismiss();
      finish();
    }
    });

    mPrivacyDialog.show();
    tvSubmitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(mPrivacyFlag) {
          new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                mPrivacyResultItem = (PrivacyResultItem) ApiUtils.getObjectFromApi(new AgreementSubmitApi(MainActivity.this, mPreference, mPrivacyFlag, mClauseFlag));
                // Local flags are updated only when the reply code is 4; any other code or an
                // exception leaves them unchanged, so the next fetchSelfUser can show the dialog
                // again.
                if (mPrivacyResultItem.getCode() == 4) {
                  Preference.setPrivacyFlag(mPrivacyFlag);
                  Preference.setClauseFlag(mClauseFlag);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }).start();

          mPrivacyDialog.dismiss();
        }
      }
    });
  }

  /**
   * Reads the checkboxes directly, so it does not matter that the listeners call it before
   * updating the flag fields. The submit text takes the selected colour only when both boxes are
   * checked.
   */
  private void validPrivacyChecked(CheckBox cb1, CheckBox cb2, TextView txt){
    if(cb1.isChecked() && cb2.isChecked()){
      txt.setTextColor(getResources().getColor(R.color.text_selected));
    }else {
      txt.setTextColor(getResources().getColor(R.color.text_enable_color));
    }
  }
}
