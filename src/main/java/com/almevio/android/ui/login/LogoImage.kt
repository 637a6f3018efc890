/*
 * Draws the wordmark drawable as a 50dp square logo with 16dp rounded corners and no accessibility
 * description.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.almevio.android.R

/**
 * 圆角 Logo 图片
 */
internal object LogoImage {
    @Composable
    operator fun invoke() {
        // Size is applied before clip, so the rounded shape is cut from the 50dp box: two 16dp
        // corners use 32dp of each edge and leave 18dp straight.
        Image(
            painter = painterResource(R.drawable.timarkin_wordmark),
            contentDescription = null,
            modifier = Modifier
                .size(50.dp)
                .clip(RoundedCornerShape(16.dp))
        )
    }
}
