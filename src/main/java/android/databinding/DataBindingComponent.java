package android.databinding;

/**
 * The app's data binding component: the data binding compiler generates this interface with a
 * getter for each class that declares instance binding adapters. The app's binding adapters
 * (MedicationEditFragmentConstraintBinder) are static, so it has no getter.
 */
public interface DataBindingComponent {
}
