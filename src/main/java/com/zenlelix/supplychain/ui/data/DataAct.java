/*
 * Activity with no behaviour of its own beyond the push-handling base.
 */
package com.zenlelix.supplychain.ui.data;

import com.zenlelix.supplychain.ui.common.PushBaseActivity;

public class DataAct extends PushBaseActivity {

}
