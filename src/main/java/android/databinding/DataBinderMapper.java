package android.databinding;

import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditBinder;

/**
 * The app's data binder mapper: the data binding compiler generates this class, which
 * DataBindingUtil uses to find the binding of a layout from the tag of its root. The app has one
 * binding layout, fragment_module_medication_edit (MedicationEditBinder), and no variables (BR
 * declares none).
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Only the one binding layout is mapped; any other layout id gives null, so
        // DataBindingUtil finds no binding for it.
        if (layoutId == R.layout.fragment_module_medication_edit) {
            return MedicationEditBinder.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Layouts with several roots are not mapped, so this always gives null.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // A null or any other tag gives 0, which no resource id takes, meaning no binding layout.
        if (tag != null && tag.equals("layout/fragment_module_medication_edit_0")) {
            return R.layout.fragment_module_medication_edit;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
