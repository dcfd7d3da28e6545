/*
 * Declares an activity that adds nothing to BaseActivity.
 */
package com.tw.alterel.file

import com.tw.alterel.common.base.BaseActivity

class MyImageSelectActivity : BaseActivity()
