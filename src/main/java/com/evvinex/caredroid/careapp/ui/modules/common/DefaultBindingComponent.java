/*
 * Data binding component whose subclasses supply one binding adapter of type T.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.databinding.DataBindingComponent;

public abstract class DefaultBindingComponent<T> implements DataBindingComponent {
	public abstract T getBindingAdapter();
}
