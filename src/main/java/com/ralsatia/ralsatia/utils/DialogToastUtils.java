package com.ralsatia.ralsatia.utils;

import com.ralsatia.ralsatia.util.DialogUtils;

/**
 * The old versions' name for util.DialogUtils (showToast).
 */
public class DialogToastUtils extends DialogUtils {
}
