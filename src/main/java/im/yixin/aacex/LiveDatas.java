/*
 * Groups three empty nested LiveData subclasses: two extend MutableLiveData, one extends
 * MediatorLiveData, adding no members of their own.
 */
package im.yixin.aacex;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

public final class LiveDatas {

    public static final class Wait<T> extends MutableLiveData<T> {

    }

    public static class Loadable<INPUT, OUTPUT> extends MutableLiveData<OUTPUT> {

    }

    public static final class InitAwareLiveData<T> extends MediatorLiveData<T> {

    }
}
