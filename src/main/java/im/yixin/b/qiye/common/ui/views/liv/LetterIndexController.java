/*
 * Connects a LetterIndexView to a ListView. Picking a letter shows the hint text and icon and
 * jumps the list to the index stored for that letter; releasing the strip hides both again.
 * refreshLetters rebuilds the letter strip from the keys of indexMap and runs again each time the
 * contact adapter reports an index change. indexMap is held by reference, so every selection and
 * refresh reads its current contents.
 */
package im.yixin.b.qiye.common.ui.views.liv;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

/**
 * 字选表视图操作类.
 */
public class LetterIndexController implements ContactDataAdapter.OnIndexChangeListener {

    private final LetterIndexView letterIndexView; // 字母表
    private final TextView hintText; // 字母提示
    private final ImageView hintIcon; // 星标列表图标
    /**
     * Values are data indexes that do not count header views; the header count is added when
     * jumping.
     */
    private final Map<String, Integer> indexMap; // 索引表
    private final ListView listView; // 列表视图

    public LetterIndexController(ListView myList, LetterIndexView letterIndexView, TextView hintText,
                                 ImageView hintIcon, Map<String, Integer> indexMap) {
        this.listView = myList;
        this.letterIndexView = letterIndexView;
        // Registering in the constructor replaces any listener the view had before.
        this.letterIndexView.setLetterSelectListener(new LetterSelectHandler());
        this.hintText = hintText;
        this.hintIcon = hintIcon;
        this.indexMap = indexMap;
    }

    private class LetterSelectHandler implements LetterIndexView.LetterSelectListener {

        @Override
        public void onLetterSelected(String letter) {
            hintText.setVisibility(View.VISIBLE);
            hintIcon.setVisibility(View.VISIBLE);
            hintText.setText(letter);

            int position = -1;
            // The up-arrow entry always jumps to data index 0, whether or not the map contains it.
            if ("\u2191".equals(letter)) { // 星标处理
                position = 0;
            } else if (indexMap.containsKey(letter)) {
                position = indexMap.get(letter);
            }
            // A letter missing from the map leaves the hint showing but does not scroll the list.
            if (position < 0) {
                return;
            }

            // For example, a map value of 3 with 2 headers selects adapter position 5. Positions
            // at or beyond getCount are ignored.
            position = position + listView.getHeaderViewsCount();
            if (position < 0 || position >= listView.getCount()) {
                return;
            }
            listView.setSelectionFromTop(position, 0);
        }

        @Override
        public void onSelectionCleared() {
            hintText.setVisibility(View.INVISIBLE);
            hintIcon.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 根据索引表刷新字母控件
     */
    public void refreshLetters() {
        // A null or empty map hides the whole strip instead of leaving the default letters
        // visible.
        if (indexMap == null || indexMap.keySet().size() <= 0) {
            letterIndexView.setVisibility(View.GONE);
            return;
        }

        String[] letters = indexMap.keySet().toArray(new String[] {}); // 数组
        // Sorting uses plain String.compareTo order, so a key such as the up arrow (U+2191) sorts
        // after ASCII letters and digits.
        Arrays.sort(letters, new Comparator() { // 排序

            @Override
            public int compare(Object object1, Object object2) {
                String key1 = (String) object1;
                String key2 = (String) object2;
                return compareKeys(key1, key2);
            }

            public int compareKeys(String key1, String key2) {
                return key1.compareTo(key2);
            }

        });
        letterIndexView.setLetters(letters);
        letterIndexView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onIndexChange() {
        refreshLetters();
    }

}
