/*
 * Builds a PasswordEditText from a hand-made attribute set. It checks that the hint reaches the
 * inner EditText and that a false toggle hides the image view. Because the view reads its
 * attributes by index, a reordered attrs.xml would break these checks.
 */
package com.lornedex.yanglao.publics.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.lornedex.yanglao.publics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The custom views read their attributes by index: attrs.xml must keep that order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StyleablesTest {
    @Test
    public void passwordEditTextReadsHintAndToggle() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.passwordHint, "请输入密码")
                .addAttribute(R.attr.passwordToggleVisible, "false")
                .build();
        // The view is built in code with the application context, so no layout inflation is
        // involved.
        PasswordEditText view = new PasswordEditText(RuntimeEnvironment.getApplication(), attrs);

        assertEquals("请输入密码", ((EditText) view.findViewById(R.id.editText)).getHint().toString());
        assertEquals(View.GONE, view.findViewById(R.id.imageView).getVisibility());
    }
}
