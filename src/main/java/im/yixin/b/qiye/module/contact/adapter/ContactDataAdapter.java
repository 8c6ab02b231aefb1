/*
 * Loading runs in a fixed order. load or query calls startLoad, which numbers the request and
 * collects every provider part on a shared background thread. Back on the main thread, results
 * from a superseded request are dropped. onLoaded then adds the non-data rows, applies the filter,
 * groups items in the strategy's order, sorts each group, inserts labels and records letter
 * positions. After that it refreshes the list and the index controller and calls onPostLoad. Rows
 * are drawn by holder classes that addViewHolder registered per item type; getView creates them by
 * reflection.
 */
package im.yixin.b.qiye.module.contact.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.common.ui.views.liv.LetterIndexController;
import im.yixin.b.qiye.common.ui.views.liv.LetterIndexView;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.item.NullContactItem;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通讯录数据适配器：从 IDataProvider 取数据，按 ContactGroupStrategy 分组排序，
 * 每组前插入分组标签 (LabelItem)，按条目类型选择 BaseContactViewHolder。
 */
public class ContactDataAdapter extends BaseAdapter {

    /**
     * 字母索引变化监听
     */
    public interface OnIndexChangeListener {
        void onIndexChange();
    }

    /**
     * One thread shared by all adapters, so loads from every instance run one at a time in
     * submission order.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    /**
     * Results are handed back to the main thread, and items and indexes are changed only there.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    protected final Context context;

    private final ContactGroupStrategy groupStrategy;

    private final IDataProvider dataProvider;

    /**
     * item type -> view holder class
     */
    @SuppressWarnings("rawtypes")
    private final SparseArray<Class<? extends BaseContactViewHolder>> viewHolders = new SparseArray<>();

    /**
     * item type -> view type index
     */
    private final Map<Integer, Integer> viewTypes = new HashMap<>();

    /**
     * Replaced as a whole on each completed load, never edited in place, so getCount and getView
     * always see one consistent list.
     */
    private List<BaseContactItem> items = new ArrayList<>();

    /**
     * group label -> position of the group's first row
     */
    private final Map<String, Integer> indexes = new HashMap<>();

    private OnIndexChangeListener onIndexChangeListener;

    private SearchQuery query;

    private ContactItemFilter filter;

    private ContactItemFilter selectedDisableFilter;

    private ContactItemFilter notSelectedDisableFilter;

    /**
     * 每次加载递增，只有最后一次加载的结果会被使用
     */
    private int loadSeq;

    /**
     * Set after the first completed load; lets load(false) skip later loads.
     */
    private boolean loaded;

    public ContactDataAdapter(Context context, ContactGroupStrategy groupStrategy, IDataProvider dataProvider) {
        this.context = context;
        this.groupStrategy = groupStrategy;
        this.dataProvider = dataProvider;
    }

    @SuppressWarnings("rawtypes")
    public final void addViewHolder(int itemType, Class<? extends BaseContactViewHolder> viewHolder) {
        viewHolders.put(itemType, viewHolder);
        // The first registration of an item type fixes its view type index, counting from 0; for
        // example, types 5 then 9 get 0 and 1. Registering a type again replaces the holder class
        // but keeps its index.
        if (!viewTypes.containsKey(itemType)) {
            viewTypes.put(itemType, viewTypes.size());
        }
    }

    public final LetterIndexController createLivIndex(ListView listView, LetterIndexView livIndex,
                                                      TextView letterHit, ImageView letterHitIcon) {
        // The controller receives the live indexes map, which onLoaded clears and refills in
        // place; only the most recently created controller is notified after each load.
        LetterIndexController controller = new LetterIndexController(listView, livIndex, letterHit, letterHitIcon, indexes);
        onIndexChangeListener = controller;
        return controller;
    }

    public final void setFilter(ContactItemFilter filter) {
        this.filter = filter;
    }

    public final void setSelectedDisableFilter(ContactItemFilter selectedDisableFilter) {
        this.selectedDisableFilter = selectedDisableFilter;
    }

    public final void setNotSelectedDisableFilter(ContactItemFilter notSelectedDisableFilter) {
        this.notSelectedDisableFilter = notSelectedDisableFilter;
    }

    /**
     * 禁用且显示为已选中
     */
    public final boolean isSelectedDisabled(BaseContactItem item) {
        // A null filter disables nothing.
        return selectedDisableFilter != null && selectedDisableFilter.filter(item);
    }

    /**
     * 禁用且显示为未选中
     */
    public final boolean isNotSelectedDisabled(BaseContactItem item) {
        return notSelectedDisableFilter != null && notSelectedDisableFilter.filter(item);
    }

    public final SearchQuery getQuery() {
        return query;
    }

    /**
     * 加载全部数据 (无搜索条件)
     *
     * @param reload false 时已加载过则不再加载
     */
    public final void load(boolean reload) {
        // The first load, and any load with reload true, always runs.
        if (!reload && loaded) {
            return;
        }
        startLoad(null);
    }

    /**
     * 按关键字搜索
     */
    public final void query(String text) {
        // Empty text counts as no search, so clearing the search box reloads everything.
        startLoad(TextUtils.isEmpty(text) ? null : new SearchQuery(text));
    }

    private void startLoad(final SearchQuery q) {
        // Each request takes a new number. Results from an older request that arrive later fail
        // the seq check below and are discarded; for example, after querying "a" then "ab", the
        // result for "a" (seq 1) is dropped.
        final int seq = ++loadSeq;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                // The provider is called on the loader thread, not on the UI thread.
                final List<BaseContactItem> data = buildItems(q);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seq != loadSeq) {
                            return;
                        }
                        onLoaded(q, data);
                    }
                });
            }
        });
    }

    /**
     * 与数据无关、始终显示的条目 (function entries, select-all ...)
     */
    protected List<? extends BaseContactItem> onNonDataItems() {
        // Returning null adds nothing; rows returned here skip the filter and appear whatever the
        // query is.
        return null;
    }

    /**
     * 加载完成
     *
     * @param empty     没有数据条目
     * @param queryText 搜索关键字，无搜索时为 null
     * @param all       全部分段都已加载
     * @param count     条目数 (不含分组标签)
     */
    protected void onPostLoad(boolean empty, String queryText, boolean all, int count) {
    }

    private List<BaseContactItem> buildItems(SearchQuery q) {
        List<BaseContactItem> data = new ArrayList<>();
        // Parts are appended in data-type order, 0 to count - 1, and null parts are skipped.
        int count = dataProvider.getDataTypeCount();
        for (int i = 0; i < count; i++) {
            List<BaseContactItem> part = dataProvider.provide(q, i);
            if (part != null) {
                data.addAll(part);
            }
        }
        return data;
    }

    private void onLoaded(SearchQuery q, List<BaseContactItem> data) {
        List<BaseContactItem> all = new ArrayList<>();
        List<? extends BaseContactItem> nonData = onNonDataItems();
        if (nonData != null) {
            all.addAll(nonData);
        }
        int dataCount = 0;
        for (BaseContactItem item : data) {
            // Null items are dropped, and so is any item for which the filter returns true.
            if (item == null || (filter != null && filter.filter(item))) {
                continue;
            }
            all.add(item);
            // Provider LabelItems don't count toward dataCount, which alone decides the empty flag
            // given to onPostLoad.
            if (!(item instanceof LabelItem)) {
                dataCount++;
            }
        }

        // 分组
        TreeMap<String, List<BaseContactItem>> groups = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Ties in the strategy's order fall back to string order, so two distinct group
                // keys never compare equal and get merged into one TreeMap entry.
                int c = groupStrategy.compare(lhs, rhs);
                return c != 0 ? c : lhs.compareTo(rhs);
            }
        });
        for (BaseContactItem item : all) {
            String group = groupStrategy.belongs(item);
            // Items the strategy can't place go to GROUP_NULL instead of a null key, which could
            // reach lhs.compareTo in the comparator and throw.
            if (group == null) {
                group = ContactGroupStrategy.GROUP_NULL;
            }
            List<BaseContactItem> list = groups.get(group);
            if (list == null) {
                list = new ArrayList<>();
                groups.put(group, list);
            }
            list.add(item);
        }

        List<BaseContactItem> result = new ArrayList<>();
        // Cleared in place because the LetterIndexController holds this same map.
        indexes.clear();
        for (Map.Entry<String, List<BaseContactItem>> entry : groups.entrySet()) {
            List<BaseContactItem> list = entry.getValue();
            sortGroup(list);
            String name = groupStrategy.getName(entry.getKey());
            // A group that already holds a provider LabelItem gets no extra label; sortGroup has
            // already moved such labels to the head of the group.
            boolean hasLabel = false;
            for (BaseContactItem item : list) {
                if (item instanceof LabelItem) {
                    hasLabel = true;
                    break;
                }
            }
            // An empty group name adds neither a label nor an index entry.
            if (!TextUtils.isEmpty(name)) {
                // Only one-character names become letter-index entries, pointing at the group's
                // first row; for example, if "A" starts after 3 rows, indexes gets A -> 3. The
                // first group with a given name wins.
                if (name.length() == 1 && !indexes.containsKey(name)) {
                    indexes.put(name, result.size());
                }
                if (!hasLabel) {
                    result.add(new LabelItem(name));
                }
            }
            result.addAll(list);
        }

        items = result;
        query = q;
        loaded = true;
        notifyDataSetChanged();
        if (onIndexChangeListener != null) {
            onIndexChangeListener.onIndexChange();
        }
        // empty reflects only the filtered provider data, whereas count also includes non-data
        // rows and excludes labels and separators; all is always true here.
        onPostLoad(dataCount == 0, q != null ? q.keyword : null, true, countDataItems(result));
    }

    private static int countDataItems(List<BaseContactItem> list) {
        int n = 0;
        for (BaseContactItem item : list) {
            if (!(item instanceof LabelItem) && !(item instanceof SeperateItem)) {
                n++;
            }
        }
        return n;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void sortGroup(List<BaseContactItem> list) {
        if (list.size() < 2) {
            return;
        }
        // Labels stay at the head of their group.
        final List<BaseContactItem> labels = new ArrayList<>();
        final List<BaseContactItem> rest = new ArrayList<>();
        for (BaseContactItem item : list) {
            (item instanceof LabelItem ? labels : rest).add(item);
        }
        // A group mixing sortable items with other rows (e.g. a "more" row) keeps the provider's order.
        for (BaseContactItem item : rest) {
            // A single non-Comparable row returns before anything moves, so the whole group,
            // labels included, keeps its insertion order.
            if (!(item instanceof Comparable)) {
                return;
            }
        }
        try {
            Collections.sort(rest, new Comparator<BaseContactItem>() {
                @Override
                public int compare(BaseContactItem lhs, BaseContactItem rhs) {
                    if (lhs instanceof Comparable) {
                        try {
                            // Comparable items whose compareTo rejects the other type compare as
                            // equal instead of failing the sort.
                            return ((Comparable) lhs).compareTo(rhs);
                        } catch (ClassCastException e) {
                            return 0;
                        }
                    }
                    return 0;
                }
            });
        } catch (IllegalArgumentException e) {
            // inconsistent compareTo: keep the provider's order
        }
        // Labels first, then the remaining rows.
        list.clear();
        list.addAll(labels);
        list.addAll(rest);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing; getItemViewType, isEnabled and
        // getView each handle that null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list needs at least one view type, even before any holder is registered.
        return Math.max(1, viewTypes.size());
    }

    @Override
    public int getItemViewType(int position) {
        BaseContactItem item = (BaseContactItem) getItem(position);
        Integer type = item != null ? viewTypes.get(item.getItemType()) : null;
        // IGNORE_ITEM_VIEW_TYPE keeps the list from recycling views for item types that have no
        // registered holder.
        return type != null ? type : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Labels, separators and placeholders are never selectable, so the list must ask isEnabled
        // for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        BaseContactItem item = (BaseContactItem) getItem(position);
        if (item == null || item instanceof LabelItem || item instanceof SeperateItem || item instanceof NullContactItem) {
            return false;
        }
        // Rows disabled either way can't be tapped, but they are still drawn through their holder.
        return !isSelectedDisabled(item) && !isNotSelectedDisabled(item);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseContactItem item = (BaseContactItem) getItem(position);
        if (item == null) {
            // A blank view stands in for an out-of-range position.
            return convertView != null ? convertView : new View(context);
        }
        BaseContactViewHolder holder = null;
        Class<?> clazz = viewHolders.get(item.getItemType());
        // A recycled view is reused only if its tag is a holder of exactly the class registered
        // for this item type; a subclass does not match.
        if (convertView != null && convertView.getTag() instanceof BaseContactViewHolder
                && convertView.getTag().getClass() == clazz) {
            holder = (BaseContactViewHolder) convertView.getTag();
        }
        if (holder == null) {
            if (clazz == null) {
                throw new IllegalStateException("no view holder for item type " + item.getItemType());
            }
            try {
                // Holders need a no-argument constructor; setAccessible lets that constructor be
                // private.
                java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                holder = (BaseContactViewHolder) constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("can't create view holder " + clazz.getName(), e);
            }
            // The row view is built once per new holder and tagged with it, so later recycling can
            // find the holder; refresh receives this adapter together with the position and the
            // item.
            convertView = holder.create(context, LayoutInflater.from(context));
            convertView.setTag(holder);
        }
        holder.refresh(this, position, item);
        return convertView;
    }
}
