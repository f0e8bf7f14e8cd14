/*
 * Gates entry to the Unity player behind a one-time privacy consent. On creation the activity goes
 * fullscreen and reads a boolean from private shared preferences. If the boolean is set, it
 * launches UnityPlayerActivity and finishes itself. Otherwise it shows a non-cancelable dialog
 * with the policy text. Accepting writes the flag, dismisses the dialog and launches Unity;
 * declining only finishes the activity, so the dialog appears again on the next launch.
 */
package com.privinia.nativevn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

public final class PrivacyActivity extends Activity {

    /**
     * Preferences file that, with the key below, locates the stored consent; renaming either means
     * the old value is never read and every existing user sees the dialog again.
     */
    private static final String PREFS_NAME = "PriviNiaNativeVN_Privacy";
    private static final String PRIVACY_ACCEPTED_KEY = "privacy_accepted_android_native_v1";

    /**
     * requestWindowFeature must run before any content is attached, which is why it comes right
     * after super.onCreate and before either branch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // Returning right after startUnity keeps the dialog from being built on an activity that
        // is already finishing.
        if (hasAcceptedPrivacy()) {
            startUnity();
            return;
        }
        showPrivacyDialog();
    }

    /**
     * The default of false makes a fresh install or cleared app data count as not accepted.
     */
    private boolean hasAcceptedPrivacy() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getBoolean(PRIVACY_ACCEPTED_KEY, false);
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so a
     * later hasAcceptedPrivacy call in the same process already sees true.
     */
    private void markPrivacyAccepted() {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit()
                .putBoolean(PRIVACY_ACCEPTED_KEY, true)
                .apply();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing UnityPlayerActivity in the task,
     * and finish() removes this activity so Back does not return to the consent screen.
     */
    private void startUnity() {
        Intent intent = new Intent(this, UnityPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The dialog body is built in code as a text view inside a scroll view of fixed 330 dp height,
     * wrapped in a padded vertical layout, so long policy text scrolls inside the dialog instead
     * of stretching it.
     */
    private void showPrivacyDialog() {
        TextView textView = new TextView(this);
        textView.setText(buildPrivacyText());
        textView.setTextColor(Color.rgb(38, 38, 38));
        textView.setTextSize(15);
        textView.setLineSpacing(0f, 1.18f);
        textView.setPadding(dp(18), dp(12), dp(18), dp(12));
        textView.setMovementMethod(new ScrollingMovementMethod());

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(false);
        scrollView.addView(textView);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(dp(4), dp(4), dp(4), dp(4));
        root.addView(scrollView, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dp(330)
        ));

        // setCancelable(false) blocks Back and outside touches, so the user must press one of the
        // two buttons. The positive button gets a null listener here because its real handler is
        // attached in onShow below.
        final AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle("隐私政策 / 第三方 SDK 情况说明")
            .setView(root)
            .setCancelable(false)
            .setPositiveButton("同意并进入", null)
            .setNegativeButton("不同意并退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining stores nothing, so consent is asked again on every later launch
                    // until accepted.
                    finish();
                }
            })
            .create();

        // The positive button's listener is replaced once shown, so acceptance is stored before leaving.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shown) {
                // getButton only returns the button once the dialog has been shown, hence the
                // OnShowListener. Setting a View.OnClickListener on it replaces the builder's
                // handler, which would otherwise dismiss the dialog on its own.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is stored first so it survives even if launching fails.
                            // Dismissing before startUnity calls finish() keeps the dialog from
                            // still being attached to a finishing activity.
                            markPrivacyAccepted();
                            dialog.dismiss();
                            startUnity();
                        }
                    });
            }
        });
        dialog.show();
    }

    /**
     * Converts dp to pixels by multiplying by the display density and rounding to the nearest int;
     * with density 2.75, dp(18) gives 49.5 and rounds to 50, and dp(330) gives 907.5 and rounds to
     * 908.
     */
    private int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }

    /**
     * Returns the whole policy as one string of newline-separated paragraphs, shown unchanged in
     * the dialog. Editing this text does not reset the stored consent, so users who already
     * accepted only see a revised text if PRIVACY_ACCEPTED_KEY changes.
     */
    private String buildPrivacyText() {
        return "《晚风经过你的城市》隐私政策\n"
            + "\n"
            + "更新日期：2026年7月7日\n"
            + "生效日期：2026年7月7日\n"
            + "\n"
            + "导言\n"
            + "\n"
            + "《晚风经过你的城市》是一款由个人开发者提供的视觉小说游戏产品。我们非常重视用户的个人信息保护，并希望通过本《隐私政策》向您说明我们如何收集、使用、存储、共享和保护您的相关信息，以及您如何行使访问、更正、删除、撤回授权、注销或投诉等权利。\n"
            + "\n"
            + "请您在使用本游戏前仔细阅读并充分理解本《隐私政策》。如果您不同意本政策内容，请不要点击同意，也不要继续使用本游戏。您点击“同意并进入”后，我们才会开始提供游戏服务，并在需要展示广告时初始化广告 SDK。\n"
            + "\n"
            + "如对本《隐私政策》或个人信息保护相关事项有任何问题，请通过 13000000000 与我们联系。\n"
            + "\n"
            + "一、我们如何收集和使用信息\n"
            + "\n"
            + "1. 游戏基础功能\n"
            + "本游戏主要提供剧情阅读、角色立绘展示、CG 鉴赏、音乐播放、存档读档、历史记录等本地视觉小说功能。为实现这些功能，游戏会在您的设备本地保存必要的游戏数据，例如玩家昵称、剧情进度、存档记录、设置项、已阅读历史、CG 鉴赏进度等。\n"
            + "\n"
            + "上述数据主要存储在您的设备本地，用于恢复游戏进度和改善游戏体验。除非法律法规另有规定或您主动提供，我们不会将这些本地游戏数据上传至我们的服务器。\n"
            + "\n"
            + "2. 广告服务\n"
            + "本游戏接入 TapADN SDK / Dirichlet Ad SDK，用于展示插屏广告、广告统计、广告反作弊和广告效果监测。广告 SDK 可能会在您同意本隐私政策后，于广告初始化、广告请求、广告展示、广告点击、广告关闭、反作弊检测等时机处理必要信息。\n"
            + "\n"
            + "我们已在项目侧关闭可选的信息收集能力，包括：不主动调用广告 SDK 权限请求接口、不传入 TapTap Client ID、关闭摇一摇交互、关闭 iOS IDFA 访问开关。本游戏不主动申请定位、通讯录、相机、麦克风、读取手机状态、蓝牙连接等敏感权限。\n"
            + "\n"
            + "广告 SDK 的具体情况请见本政策后的《接入第三方 SDK 情况说明》。\n"
            + "\n"
            + "3. 我们不会主动收集的信息\n"
            + "本游戏不提供账号注册、实名认证、社交通讯、上传头像、定位服务、语音聊天、通讯录匹配等功能。因此，我们不会主动收集您的真实姓名、身份证件号码、通讯录、短信、通话记录、精确定位、相机、麦克风、相册内容等信息。\n"
            + "\n"
            + "二、信息的存储\n"
            + "\n"
            + "1. 信息存储的方式和期限\n"
            + "我们会通过安全的方式存储您的信息，包括设备本地存储、游戏缓存、系统日志或依法必要的记录。一般情况下，我们只会在实现服务目的所必需的期限内或法律法规规定的期限内保存您的个人信息。\n"
            + "\n"
            + "2. 信息存储的地域\n"
            + "我们会按照法律法规规定，将在中国境内收集和产生的个人信息存储在中国境内。目前我们不会主动进行个人信息跨境传输。如将来发生跨境传输，我们会按照法律法规要求向您告知并取得您的单独同意。\n"
            + "\n"
            + "3. 产品停止运营时的处理\n"
            + "如本游戏停止运营，我们将通过游戏内公告、页面提示或其他合理方式通知您，并在合理期限内删除或匿名化处理相关个人信息，法律法规另有规定的除外。\n"
            + "\n"
            + "三、信息安全\n"
            + "\n"
            + "我们会采取合理可行的安全措施保护您的信息，防止信息遭到未经授权访问、公开披露、使用、修改、损坏或丢失。请您理解，互联网环境并非绝对安全，我们将尽力保护您的个人信息安全，但无法保证任何系统或网络始终百分之百安全。\n"
            + "\n"
            + "四、我们如何使用信息\n"
            + "\n"
            + "我们可能将收集到的信息用于以下目的：\n"
            + "1. 向您提供剧情阅读、存档读档、CG 鉴赏、设置保存等游戏功能；\n"
            + "2. 维护游戏运行、排查故障、改善游戏体验；\n"
            + "3. 在您同意本政策后，通过第三方广告 SDK 展示广告、统计广告效果、进行广告反作弊；\n"
            + "4. 履行法律法规规定的义务。\n"
            + "\n"
            + "五、信息共享、转让和公开披露\n"
            + "\n"
            + "我们不会主动向无关第三方共享或转让您的个人信息。为实现广告展示、广告统计、广告反作弊等目的，本游戏会接入第三方广告 SDK。第三方 SDK 可能按照其隐私政策在必要范围内处理相关信息。我们会要求第三方合作伙伴依法采取安全保护措施，并仅为约定目的处理信息。\n"
            + "\n"
            + "除以下情形外，我们不会公开披露您的个人信息：\n"
            + "1. 获得您的明确同意；\n"
            + "2. 根据法律法规、司法机关或行政机关依法提出的要求；\n"
            + "3. 为保护用户、我们或公众的生命、财产等重大合法权益且难以取得本人同意；\n"
            + "4. 您自行向社会公众公开的信息；\n"
            + "5. 从合法公开披露的信息中收集的信息。\n"
            + "\n"
            + "六、您的权利\n"
            + "\n"
            + "您可以通过本政策提供的联系方式向我们提出访问、更正、删除、复制、撤回同意、注销、投诉举报等请求。我们将在法律法规规定的期限内予以处理。\n"
            + "\n"
            + "如果您撤回对隐私政策的同意，可能导致广告服务或部分游戏功能无法继续正常使用。您也可以清除应用数据或卸载本游戏，以删除设备本地保存的游戏数据。\n"
            + "\n"
            + "七、未成年人保护\n"
            + "\n"
            + "我们重视未成年人个人信息保护。未成年人使用本游戏前，应在父母或其他监护人的指导下阅读本政策，并在取得监护人同意后使用本游戏。监护人如对未成年人个人信息处理有疑问，可通过本政策提供的联系方式与我们联系。\n"
            + "\n"
            + "八、本政策的变更\n"
            + "\n"
            + "我们可能会根据产品功能、法律法规或监管要求更新本《隐私政策》。如发生重大变更，我们会通过游戏内弹窗、公告或其他合理方式提示您。未经您重新同意，我们不会削减您依据本政策享有的权利。\n"
            + "\n"
            + "九、联系我们\n"
            + "\n"
            + "产品名称：晚风经过你的城市\n"
            + "开发者：个人开发者\n"
            + "联系方式：13000000000\n"
            + "\n"
            + "《接入第三方 SDK 情况说明》\n"
            + "\n"
            + "SDK 名称：TapADN SDK / Dirichlet Ad SDK\n"
            + "使用目的：展示插屏广告、广告统计、广告反作弊和广告效果监测。\n"
            + "处理时机：在您同意本隐私政策后，于广告初始化、广告请求、广告展示、广告点击、广告关闭、反作弊检测等时机处理必要信息。\n"
            + "项目侧设置：不主动调用广告 SDK 权限请求接口、不传入 TapTap Client ID、关闭摇一摇交互、关闭 iOS IDFA 访问开关。\n"
            + "第三方 SDK 按照其隐私政策在必要范围内处理相关信息。\n";
    }
}
