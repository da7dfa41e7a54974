/*
 * Composables for the home page: a plum title bar, a hero block whose one button reports the
 * language choice to the caller, section titles, and two kinds of card. FeatureCard and StepCard
 * both draw through HomeCard and differ only in the badge they pass (the icon string or the step
 * number) and the texts beside it. None of these functions holds state; the only action leaves
 * through the caller's lambda.
 */
package com.cynevel.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The HOME page's background; the theme's dark text stays readable on it and on the white cards.
val BgPink = Color(0xFFFCE4EC)

/**
 * Shared by the title bar's fill, the hero button and every card badge, so changing it recolours
 * all three together.
 */
private val Plum = Color(0xFF880E4F)

@Composable
fun TopNavigationBar() {
    // Background comes after fillMaxWidth and before padding, so the plum spans the full width and
    // the 16dp padding sits inside the coloured area.
    Text(
        text = "CyneVel",
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .fillMaxWidth()
            .background(Plum)
            .padding(16.dp)
    )
}

@Composable
fun HeroSection(
    OnChooseLanguage: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SectionTitle("Your health assistant, in your language")
        // onClick is the caller's lambda unchanged; this section never switches screens itself.
        Button(
            onClick = OnChooseLanguage,
            colors = ButtonDefaults.buttonColors(
                containerColor = Plum
            )
        ) {
            // The tests find the button by this exact label and climb to its click action, so
            // renaming it breaks them.
            Text("Choose Language")
        }
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(
        text = text,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

@Composable
fun FeatureCard(
    icon: String,
    title: String,
    text: String
) {
    // The icon is drawn as white text inside a fixed 40dp circle, not as an image, so long strings
    // have little room.
    HomeCard(icon) {
        Text(
            text = title,
            fontWeight = FontWeight.Bold
        )
        Text(text)
    }
}

@Composable
fun StepCard(
    number: Int,
    text: String
) {
    // The step number is shown as given, with no check on its range: 3 shows as "3", and 0 or a
    // negative number shows too.
    HomeCard(number.toString()) {
        Text(text)
    }
}

// A white card with its badge in a plum circle, and the caller's texts beside it.
@Composable
private fun HomeCard(
    badge: String,
    texts: @Composable () -> Unit
) {
    // The 6dp vertical padding sits outside the card and makes the gap between stacked cards.
    Card(
        modifier = Modifier.padding(vertical = 6.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(Plum, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = badge,
                    color = Color.White
                )
            }
            // A Column stacks the caller's texts, so FeatureCard's bold title sits above its body.
            Column {
                texts()
            }
        }
    }
}
