package im.yixin.b.qiye.module.session.emoji;

/**
 * Told by the emoticon pager which tab the shown page belongs to.
 */
public interface PageChangeListener {
    void onPageSelected(int tabIndex);
}
