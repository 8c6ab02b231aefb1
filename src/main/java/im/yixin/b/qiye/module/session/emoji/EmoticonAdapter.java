/*
 * Drives the emoticon picker's ViewPager: pagerAdapter builds one GridView per pager position, and
 * the page listener turns each shown position into a tab and a page within that tab. It then
 * redraws the dots in bottomLayout and reports the tab to pageChangeListener. Callers set
 * pageCount, packList and pageCountList, and getPage walks pageCountList to split a position.
 * Emoji pages (7 columns) report emoji text or a delete key. Collection pages (4 columns) report
 * the chosen collected sticker. Pack pages (4 columns) are drawn from asset files and have no
 * click handler.
 */
package im.yixin.b.qiye.module.session.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import im.yixin.b.qiye.module.sticker.adapter.EmojiAdapter;
import im.yixin.b.qiye.module.sticker.adapter.StickerAdapter;
import im.yixin.b.qiye.module.sticker.model.EmojiManager;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.view.IEmoticonSelectedListener;
import im.yixin.qiye.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Pages of the emoticon picker. Without tabs every page is an emoji page; with tabs packList and
 * pageCountList hold one entry per tab (null for the built-in emoji) and the pages of all tabs
 * follow each other in one pager. currentPosition is {tab, page within the tab} of the shown page.
 */
public class EmoticonAdapter {
    /**
     * 27 emoji plus the delete key fill 28 cells, which is four rows of the 7-column grid.
     */
    static final int EMOJI_PER_PAGE = 27;
    /**
     * 8 stickers make two rows of the 4-column grid.
     */
    static final int STICKER_PER_PAGE = 8;

    private final Context context;
    IEmoticonSelectedListener listener;
    public final ViewPager viewPager;
    private final LinearLayout bottomLayout;

    public int pageCount;
    public final PagerAdapter pagerAdapter;
    /**
     * Starts as {0, 0} and changes only in setPageViewVisible.
     */
    public final int[] currentPosition = new int[2];
    public boolean dataLoaded;
    public List<EmoticonPack> packList;
    public List<Integer> pageCountList;
    public int tabIndex;
    public PageChangeListener pageChangeListener;

    public EmoticonAdapter(Context context, IEmoticonSelectedListener listener, ViewPager viewPager, LinearLayout bottomLayout) {
        this.context = context;
        this.listener = listener;
        this.viewPager = viewPager;
        this.bottomLayout = bottomLayout;
        this.pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so changes to packList
            // or pageCount reach pages already created.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentPosition is updated first, so the listener receives the tab of the page
                // just shown.
                setPageViewVisible(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(currentPosition[0]);
                }
            }
        });
    }

    /**
     * Pages of one tab: emoji pages hold 27 emoji and a delete key, pack pages 8 stickers (the
     * collection's last page ends with its [+]).
     */
    public static int getPageCount(EmoticonPack pack) {
        if (pack == null) {
            // Example: 100 display emoji give ceil(100 / 27) = 4 pages. No emoji gives 0 pages.
            return (int) Math.ceil(EmojiManager.getDisplayCount() / (float) EMOJI_PER_PAGE);
        }
        if (pack.collection) {
            // getCollection always appends the [+] item, so this is at least 1. Example: 8
            // collected stickers plus [+] make 9 items, which is 2 pages.
            return (int) Math.ceil(pack.getCollection().getStickers().size() / (float) STICKER_PER_PAGE);
        }
        // An empty pack still gets one page, which shows an empty grid.
        return Math.max(1, (int) Math.ceil(pack.items.size() / (float) STICKER_PER_PAGE));
    }

    /**
     * {tab, page within the tab} of a pager position, or null past the last page.
     */
    public int[] getPage(int position) {
        if (position < 0 || position >= pageCount) {
            return null;
        }
        // Without tab data, every position is a page of tab 0.
        if (packList == null || pageCountList == null || pageCountList.isEmpty()) {
            return new int[]{0, position};
        }
        int tab = 0;
        int rest = position;
        // Example: pageCountList {1, 4, 2} and position 3 leave tab 0 with rest 2, then stop at
        // tab 1, giving {1, 2}. The size - 1 bound keeps tab in range. A position past the sum of
        // the counts lands in the last tab with a page beyond its count.
        while (tab < pageCountList.size() - 1 && rest >= pageCountList.get(tab)) {
            rest -= pageCountList.get(tab);
            tab++;
        }
        return new int[]{tab, rest};
    }

    /**
     * Moves the page dots to the given page of the current tab.
     */
    public void setCurrentPage(int page) {
        // Dots count the pages of the current tab only. The tab index is clamped to the list, and
        // pageCount is used when there are no tabs.
        int count = pageCountList == null || pageCountList.isEmpty() ? pageCount
                : pageCountList.get(Math.min(currentPosition[0], pageCountList.size() - 1));
        bottomLayout.removeAllViews();
        // A tab with one page, or none, shows no dots, because the layout was already cleared.
        if (count <= 1) {
            return;
        }
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(i == page ? R.drawable.nim_moon_page_selected : R.drawable.nim_moon_page_unselected);
            // Four density-independent pixels on each side; at density 2 that is 8 px.
            int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
            dot.setPadding(padding, 0, padding, 0);
            bottomLayout.addView(dot);
        }
    }

    public void setPageViewVisible(int position) {
        int[] page = getPage(position);
        if (page == null) {
            return;
        }
        // Stored before setCurrentPage because that method reads currentPosition[0] to pick the
        // tab's page count.
        currentPosition[0] = page[0];
        currentPosition[1] = page[1];
        setCurrentPage(page[1]);
    }

    private View createPage(int position) {
        int[] page = getPage(position);
        // A null pack means an emoji page. That covers no tab data, a tab index past packList, and
        // the null entry for the built-in emoji.
        EmoticonPack pack = packList == null || page == null || page[0] >= packList.size() ? null : packList.get(page[0]);
        int pageInTab = page == null ? 0 : page[1];
        GridView gridView = new GridView(context);
        gridView.setSelector(R.color.transparent);
        gridView.setGravity(android.view.Gravity.CENTER);
        if (pack == null) {
            // Example: page 2 starts at emoji 54.
            final int startIndex = pageInTab * EMOJI_PER_PAGE;
            gridView.setNumColumns(7);
            gridView.setAdapter(new EmojiAdapter(context, startIndex));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener == null) {
                        return;
                    }
                    int index = startIndex + position;
                    // Position 27 is the delete cell of a full page. index equal to the display
                    // count is the cell right after the last emoji, and it also deletes. Example:
                    // 100 emoji, page 3 starts at 81, and position 19 gives index 100, which
                    // deletes. Cells past that do nothing.
                    if (position == EMOJI_PER_PAGE || index == EmojiManager.getDisplayCount()) {
                        listener.onEmojiSelected("/DEL");
                    } else if (index < EmojiManager.getDisplayCount()) {
                        listener.onEmojiSelected(EmojiManager.getDisplayText(index));
                    }
                }
            });
        } else if (pack.collection) {
            // The adapter starts at this page's first sticker, so a click position is asked of the
            // adapter rather than of the whole collection.
            final StickerAdapter stickerAdapter = new StickerAdapter(context, pack.getCollection(), pageInTab * STICKER_PER_PAGE);
            gridView.setNumColumns(4);
            gridView.setAdapter(stickerAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        listener.onCustomStickerSelected((StickerCollectionItem) stickerAdapter.getItem(position));
                    }
                }
            });
        } else {
            int from = pageInTab * STICKER_PER_PAGE;
            // to clamps the last page. Example: 10 stickers on page 1 give from 8 and to 10, so 2
            // cells. An empty pack gives from 0 and to 0, an empty grid.
            int to = Math.min(from + STICKER_PER_PAGE, pack.items.size());
            gridView.setNumColumns(4);
            gridView.setAdapter(new PackPageAdapter(pack, pack.items.subList(from, to)));
        }
        return gridView;
    }

    /**
     * The stickers of one pack page, drawn from the pack's files.
     */
    private class PackPageAdapter extends BaseAdapter {
        private final EmoticonPack pack;
        private final List<String> items;

        PackPageAdapter(EmoticonPack pack, List<String> items) {
            this.pack = pack;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only an ImageView can be reused here, since these cells are bare image views.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
            // A missing file gives null and leaves the view's current picture. Otherwise the file
            // is decoded on every call, on the calling thread, and the stream is closed after
            // decoding.
            InputStream in = pack.openStream(context, items.get(position));
            if (in != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                imageView.setImageBitmap(bitmap);
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return imageView;
        }
    }
}
