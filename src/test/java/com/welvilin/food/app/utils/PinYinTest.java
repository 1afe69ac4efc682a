/*
 * PinYin.getPinYin gives a name's sort key: the toned reading of its surname, one lower-cased
 * letter for a Latin name, or "#" otherwise. ContactAdapter groups a list into section headers on
 * those keys. The adapter test builds each row through getView with no parent and reads its prompt
 * TextView, which is visible only on the first row of a section.
 */
package com.welvilin.food.app.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.welvilin.food.R;
import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.ui.adapter.ContactAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The sort keys and section letters the contact lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class PinYinTest {

    @Test
    public void surnamesReadAsSurnames() {
        // Constants.PINYIN_MAP: one-character surnames, and two-character ones in longer names.
        assertEquals("shan4", PinYin.getPinYin("单田芳"));
        assertEquals("zeng1", PinYin.getPinYin("曾"));
        assertEquals("chong2", PinYin.getPinYin("重阳"));
        assertEquals("ou1", PinYin.getPinYin("区家明"));
        assertEquals("piao2", PinYin.getPinYin("朴"));
        assertEquals("xie4", PinYin.getPinYin("解缙"));
        // 万俟 is read as a two-character surname, giving mo4 rather than the usual reading of its
        // first character.
        assertEquals("mo4", PinYin.getPinYin("万俟卨"));
        assertEquals("yu4", PinYin.getPinYin("尉迟恭"));
        // Other names: the first reading of the first character; Latin letters lower-cased.
        assertEquals("zhang1", PinYin.getPinYin("张三"));
        // A Latin name yields only its first letter, lower-cased and without a tone digit.
        assertEquals("b", PinYin.getPinYin("Bob"));
        // A leading digit gives "#", and so does the empty string.
        assertEquals("#", PinYin.getPinYin("8号档口"));
        assertEquals("#", PinYin.getPinYin(""));
    }

    @Test
    public void digitsGoUnderHashAndLatinLettersUnderTheirCapital() {
        List<Contact> list = new ArrayList<>();
        for (String name : new String[]{"8号档口", "1号仓", "Amy", "alice", "Bob", "bella", "白菜店"}) {
            list.add(new Contact(name, "13900000000"));
        }
        ContactAdapter adapter = new ContactAdapter(RuntimeEnvironment.getApplication(), ContactAdapter.TYPE_DISPLAY, list);
        // The digit names share "#", Amy and alice share A, and Bob, bella and 白菜店 (bai) share B,
        // so only rows 0, 2 and 4 carry a header.
        String[] headers = {"#", null, "A", null, "B", null, null};
        for (int i = 0; i < headers.length; i++) {
            TextView prompt = adapter.getView(i, null, null).findViewById(R.id.prompt);
            assertEquals(headers[i], prompt.getVisibility() == View.VISIBLE ? prompt.getText().toString() : null);
        }
        assertEquals(0, adapter.getPositionForSection('#'));
        assertEquals(2, adapter.getPositionForSection('A'));
        assertEquals(4, adapter.getPositionForSection('B'));
        // A letter with no contacts gives -1, not the position of the next section.
        assertEquals(-1, adapter.getPositionForSection('C'));
    }
}
