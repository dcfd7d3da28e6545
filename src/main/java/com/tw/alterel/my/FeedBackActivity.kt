/*
 * Collects feedback text. A live counter under the input shows its length, and the submit view
 * checks the trimmed text: it shows an error toast when the text is blank, or a success toast
 * followed by finishing the screen.
 */
package com.tw.alterel.my

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.qingmang.alterel.R
import com.tw.alterel.MainActivity
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.utils.Candy

class FeedBackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_activity);
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.setting_suggest);
        initListener();
    }

    private fun initListener() {
        // As on the about screen, the back icon starts MainActivity instead of finishing.
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@FeedBackActivity,MainActivity::class.java))
            }
        });
        findViewById<TextView>(R.id.feed_back_commit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Trimming first means input made only of spaces or line breaks counts as empty;
                // toString never returns null, so isNullOrEmpty acts as a plain emptiness check
                // here.
                val text = findViewById<EditText>(R.id.feed_back_et).text.toString().trim();
                if (text.isNullOrEmpty()) {
                    Candy.toast("内容不能为空", Toast.LENGTH_SHORT);
                } else {
                    Candy.toast("提交成功", Toast.LENGTH_SHORT);
                    finish();
                }
            }
        });
        findViewById<EditText>(R.id.feed_back_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // The counter reports the full length after each change, e.g. 12 characters shows
            // "12/200"; the 200 is only text here and nothing in this listener caps the input.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.feed_back_tv).text = "${s.toString().length}/200";
            }
        });
    }
}
