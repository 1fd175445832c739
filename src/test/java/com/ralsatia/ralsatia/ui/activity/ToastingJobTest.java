package com.ralsatia.ralsatia.ui.activity;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.util.DialogUtils;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the job tests that read the app's toasts. DialogUtils drops a repeat of its last toast
 * for 2.5 s and keeps that state from one test to the next, so each test starts with none.
 */
public abstract class ToastingJobTest extends JobTest {

    @Before
    public void forgetTheLastToast() {
        ReflectionHelpers.setStaticField(DialogUtils.class, "lastToastMessage", null);
    }
}
