/*
 * Checks how free text, typed or recognised, becomes food items in the list editor and in the
 * order screen. Units are cached first by opening home, and a Loan with one empty entry is cached
 * so the editor starts blank. Text is then typed or fed to the speech panel's listener, and the
 * result is read back through items. The two screens differ on duplicates: the editor skips a food
 * already present and shows a toast, while the order screen keeps the last quantity given.
 */
package com.welvilin.food.mvp.ui.activity;

import static com.welvilin.food.mvp.ui.activity.EditPurchaseActivityTest.type;
import static com.welvilin.food.mvp.ui.activity.PurchaseActivityTest.home;
import static com.welvilin.food.mvp.ui.activity.PurchaseActivityTest.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.utils.ACache;
import com.welvilin.food.mvp.model.entity.MySection;
import com.welvilin.food.mvp.ui.widget.SpeechView;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** How typed or recognised text becomes items of a category in the list editor and the order screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextToItemsRulesTest {

    /** The items shown, as "name value unit" joined by ",". */
    static String items(Activity screen) {
        // Walks the adapter of rv_content. Section headers and items whose food id is negative are
        // left out, so only real food lines appear in the output.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(R.id.rv_content)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            MySection section = (MySection) adapter.getItem(i);
            if (!section.isHeader && section.t.getFood_id() >= 0) {
                sb.append(sb.length() == 0 ? "" : ",").append(section.t.getFood_name()).append(' ')
                        .append(section.t.getFood_value()).append(' ').append(section.t.getUnit_name());
            }
        }
        return sb.toString();
    }

    /** What the recogniser would hand the speech panel for these words. */
    static void speak(Activity screen, String... words) throws Exception {
        // Builds recogniser JSON with one ws entry per word. The prefix is exactly 7 characters
        // long, so a length above 7 means an entry is already there and a comma is needed. For
        // example, the first word gets no comma and the second does.
        StringBuilder json = new StringBuilder("{\"ws\":[");
        for (String word : words) {
            json.append(json.length() > 7 ? "," : "").append("{\"cw\":[{\"w\":\"").append(word).append("\"}]}");
        }
        SpeechView panel = screen.findViewById(R.id.speechview);
        // The listener is a private field, so it is read by reflection. onResult is called with
        // isLast true, as if recognition had just finished.
        Field listener = SpeechView.class.getDeclaredField("mRecognizerListener");
        listener.setAccessible(true);
        ((RecognizerListener) listener.get(panel)).onResult(new RecognizerResult(json + "]}"), true);
    }

    @Test
    public void numbersUnitsAndDuplicates() throws Exception {
        StandInServer server = Host.server();
        Host.logIn(server, "13800000002", 1);
        home(server); // caches the units
        Loan blank = new Loan();
        blank.getDemoArray().add(new Loan.DemoArrayBean());
        // A Loan holding one empty DemoArrayBean is put under the cache key that the editor reads
        // when started with bundle_value true.
        ACache.get(RuntimeEnvironment.getApplication()).put("cache_loan", blank);
        EditPurchaseActivity editor = Robolectric.buildActivity(EditPurchaseActivity.class,
                new Intent().putExtra("bundle_value", true)).setup().get();

        // The full-width comma and the space both separate entries. "2.5" keeps its decimals, and
        // a food with no quantity gets 0 with the unit 斤. In "鸡蛋3打", 打 is not taken as a unit: it
        // stays in the name and 斤 is used.
        type(editor, "土豆5斤，葱2.5把 白菜 鸡蛋3打");
        assertEquals("土豆 5 斤,葱 2.5 把,白菜 0 斤,鸡蛋打 3 斤", items(editor));

        row(editor.findViewById(R.id.rv_content), 5).findViewById(R.id.iv_add).performClick();
        // Chinese numerals become digits (十二 to 12, 两 to 2), the leading space is dropped, and the
        // recognised parts are joined with a full-width comma.
        speak(editor, "五花肉", "十二斤", " 鸭蛋两箱");
        assertEquals("五花肉12斤，鸭蛋2箱", ((EditText) editor.findViewById(R.id.et_content)).getText().toString());
        editor.findViewById(R.id.tv_confirm).performClick();
        row(editor.findViewById(R.id.rv_content), 7).findViewById(R.id.iv_add).performClick();
        // 土豆 is already in the list, so the editor skips it with a toast and leaves the earlier 5
        // 斤 unchanged.
        type(editor, "土豆8斤");
        assertEquals("重复的食材已跳过", ShadowToast.getTextOfLatestToast());
        assertEquals("土豆 5 斤,葱 2.5 把,白菜 0 斤,鸡蛋打 3 斤,五花肉 12 斤,鸭蛋 2 箱", items(editor));

        PlaceActivity order = Robolectric.buildActivity(PlaceActivity.class,
                new Intent().putExtra("intent_type", "type_new")).setup().get();
        type(order, "土豆5斤，葱");
        row(order.findViewById(R.id.rv_content), 3).findViewById(R.id.iv_add).performClick();
        // On the order screen a repeated food is not skipped. 土豆 goes from 5 to 8 to 9, and the
        // last value wins; 9 has no unit, so 斤 is used.
        type(order, "土豆8斤 葱 土豆9");
        assertEquals("土豆 9 斤,葱 0 斤", items(order));
    }
}
