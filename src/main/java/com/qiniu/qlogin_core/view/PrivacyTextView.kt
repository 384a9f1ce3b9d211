/*
 * Shows a consent sentence in which agreement names become colored, tappable links. The
 * constructor reads a tip template and up to four external agreements (name, color, url) from XML
 * attributes. setInnerPrivacyText then puts an inner agreement at the front of that list and fills
 * the template's placeholders with the list's names in order. It marks each name found in the
 * result with a click span and a color span, and a tap opens PrivacyActivity with that agreement's
 * url and name. Only setInnerPrivacyText sets the spanned text, so nothing is linked until it is
 * called.
 */
package com.qiniu.qlogin_core.view

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.qiniu.qlogin.R
import com.qiniu.qlogin_core.PrivacyActivity

class PrivacyTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // 运营商协议提示
    private var privacyTip: String = "同意%s并授权获取本机号码"

    // 内部隐私协议颜色
    private var innerPrivacyColor = Color.BLACK
    // 内部隐私协议名称
    private var innerPrivacyText = ""

    /**
     * Agreements in the order their names fill the template's placeholders; once
     * setInnerPrivacyText has run, index 0 is the inner agreement.
     */
    private val extPrivacyList = arrayListOf<Privacy>()

    init {
        // 自定义属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PrivacyTextView, defStyleAttr, 0)

        // 默认隐私协议提示文本
        privacyTip = typedArray.getText(R.styleable.PrivacyTextView_privacy_tip)?.toString() ?: "同意%s并授权获取本机号码"

        // 内部隐私协议颜色
        innerPrivacyColor = typedArray.getColor(R.styleable.PrivacyTextView_innerPrivacyColor, Color.BLACK)

        // 第一个外部隐私协议相关
        val privacyText1 = typedArray.getText(R.styleable.PrivacyTextView_privacy_text1)?.toString() ?: ""
        val privacyTextColor1 = typedArray.getColor(R.styleable.PrivacyTextView_privacy_color1, Color.BLACK)
        val privacyTextUrl1 = typedArray.getText(R.styleable.PrivacyTextView_privacy_url1)?.toString() ?: ""

        // 第二个外部一隐私协议相关
        val privacyText2 = typedArray.getText(R.styleable.PrivacyTextView_privacy_text2)?.toString() ?: ""
        val privacyTextColor2 = typedArray.getColor(R.styleable.PrivacyTextView_privacy_color2, Color.BLACK)
        val privacyTextUrl2 = typedArray.getText(R.styleable.PrivacyTextView_privacy_url2)?.toString() ?: ""

        // 第三个外部隐私协议相关
        val privacyText3 = typedArray.getText(R.styleable.PrivacyTextView_privacy_text3)?.toString() ?: ""
        val privacyTextColor3 = typedArray.getColor(R.styleable.PrivacyTextView_privacy_color3, Color.BLACK)
        val privacyTextUrl3 = typedArray.getText(R.styleable.PrivacyTextView_privacy_url3)?.toString() ?: ""

        // 第四个外部隐私协议相关
        val privacyText4 = typedArray.getText(R.styleable.PrivacyTextView_privacy_text4)?.toString() ?: ""
        val privacyTextColor4 = typedArray.getColor(R.styleable.PrivacyTextView_privacy_color4, Color.BLACK)
        val privacyTextUrl4 = typedArray.getText(R.styleable.PrivacyTextView_privacy_url4)?.toString() ?: ""

        // Entries with an empty name are skipped, so the list has no gaps: with only text1 and
        // text3 set it holds [1, 3], and the third agreement fills the second external slot.
        if (!TextUtils.isEmpty(privacyText1)) {
            // 添加至列表
            extPrivacyList.add(Privacy(privacyText1, privacyTextColor1, privacyTextUrl1))
        }
        if (!TextUtils.isEmpty(privacyText2)) {
            // 添加至列表
            extPrivacyList.add(Privacy(privacyText2, privacyTextColor2, privacyTextUrl2))
        }
        if (!TextUtils.isEmpty(privacyText3)) {
            // 添加至列表
            extPrivacyList.add(Privacy(privacyText3, privacyTextColor3, privacyTextUrl3))
        }
        if (!TextUtils.isEmpty(privacyText4)) {
            // 添加至列表
            extPrivacyList.add(Privacy(privacyText4, privacyTextColor4, privacyTextUrl4))
        }
        // Called after every attribute has been read; the TypedArray must not be used after this.
        typedArray.recycle()
        // Without LinkMovementMethod, taps never reach the ClickableSpans added later and the
        // names would not open anything.
        movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 设置内部隐私协议的文本和 URL
     */
    fun setInnerPrivacyText(text: String, url: String) {
        // 清除上次的内容
        if (extPrivacyList.isNotEmpty() && extPrivacyList[0].isInner) {
            // Dropping the earlier inner entry lets repeated calls replace it instead of stacking
            // several inner agreements at the front.
            extPrivacyList.removeAt(0)
        }
        extPrivacyList.add(0, Privacy(text, innerPrivacyColor, url).apply { isInner = true })
        // 获取占位符的个数
        var placeholderCount = 0
        // Counts every '%' character, whatever follows it. The default "同意%s并授权获取本机号码" gives 1, so
        // only the inner name is formatted in.
        val tipChars = privacyTip.toCharArray()
        var index = 0
        while (index < tipChars.size) {
            if (tipChars[index++] == '%') placeholderCount++
        }
        // 设置隐私协议提示文本
        val tip = when (placeholderCount) {
            // Each branch reads as many list entries as the count, so the list must hold at least
            // that many agreements. A count of 0 or above 5 leaves the template unformatted.
            // Example: with 3 '%' and an inner plus two external agreements, all three names are
            // used.
            1 -> String.format(privacyTip, extPrivacyList[0].text)
            2 -> String.format(privacyTip, extPrivacyList[0].text, extPrivacyList[1].text)
            3 -> String.format(
                privacyTip,
                extPrivacyList[0].text,
                extPrivacyList[1].text,
                extPrivacyList[2].text
            )
            4 -> String.format(
                privacyTip,
                extPrivacyList[0].text,
                extPrivacyList[1].text,
                extPrivacyList[2].text,
                extPrivacyList[3].text
            )
            5 -> String.format(
                privacyTip,
                extPrivacyList[0].text,
                extPrivacyList[1].text,
                extPrivacyList[2].text,
                extPrivacyList[3].text,
                extPrivacyList[4].text
            )
            else -> privacyTip
        }
        val spannable = SpannableString(tip)
        // Each name is found by its first occurrence in the formatted tip. If a name also appears
        // earlier inside other text, or two agreements share a name, the spans land on that first
        // match.
        extPrivacyList.forEach { privacy ->
            val startIndex = tip.indexOf(privacy.text)
            // 提示文本中没有该协议名称时跳过
            if (startIndex < 0) return@forEach
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The lambda captures this entry's url and name, so each link opens its own
                    // agreement.
                    PrivacyActivity.start(context, privacy.url, privacy.text)
                }
            }, startIndex, startIndex + privacy.len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(
                ForegroundColorSpan(privacy.color), startIndex,
                startIndex + privacy.len,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        this.text = spannable
    }


    /**
     * 隐私协议封装类
     */
    class Privacy(var text: String, var color: Int, var url: String) {
        /**
         * Used as the span length, so each span covers exactly the matched name.
         */
        val len: Int
            get() = text.length
        /**
         * Set only by setInnerPrivacyText, which uses it to find and remove the previous inner
         * entry at index 0.
         */
        var isInner = false
    }
}
