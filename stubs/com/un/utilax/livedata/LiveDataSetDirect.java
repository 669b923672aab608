package com.un.utilax.livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * Stand-in for the vendor utility library's LiveData (not served by any registry): a LiveData whose
 * value is set directly (setValue on the main thread, postValue from any thread).
 */
public class LiveDataSetDirect<T> extends MutableLiveData<T> {
}
