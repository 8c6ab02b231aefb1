package im.yixin.b.qiye.application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;

/**
 * Base screen of the view-model screens: a TActionBarActivity that hands out its view models.
 */
public abstract class FNActivity extends TActionBarActivity {

    protected <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                .get(modelClass);
    }
}
