package im.yixin.biz.qiye.module.selector;

import android.content.Intent;

import im.yixin.b.qiye.module.contact.IContact;

import java.io.Serializable;
import java.util.List;

/**
 * 选择器结果处理：在选择完成、返回结果前填充返回的 Intent (kept in SelectorOptions, so Serializable)
 */
public interface ResultHandler extends Serializable {

    void handler(Intent data, List<IContact> results);
}
