/*
 * One Compose screen fetches the recipe list once, on first composition, and shows each title as a
 * button. A tap asks the server for that recipe, scaled to the portions typed in the field.
 * ReceptApp's state decides what is drawn: while shownRecipe holds a response, RecipeView replaces
 * the list, and its back action clears that state to return. The list fetch and every recipe fetch
 * share the loading and error state, so whichever request finishes last decides what those show.
 */
package com.example.recept

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(darkColorScheme()) {
                ReceptApp()
            }
        }
    }
}

@Composable
fun ReceptApp(modifier: Modifier = Modifier) {
    // State: lista, antal ätare, valt recept, laddning, fel
    var recipes by remember { mutableStateOf(emptyList<Recipe>()) }
    // rememberSaveable keeps the typed portions across activity recreation such as rotation; the
    // other state resets, so the list is fetched again and any open recipe closes.
    var eaters by rememberSaveable { mutableStateOf("1") }
    // Non-null switches the whole screen to RecipeView; a successful recipe fetch sets it and Back
    // clears it.
    var shownRecipe by remember { mutableStateOf<RecipeResponse?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    val scope = rememberCoroutineScope()

    // Hämta lista första composition
    LaunchedEffect(Unit) {
        isLoading = true
        error = null
        try {
            // Any exception lands in error. For a non-2xx reply Retrofit's HttpException message
            // starts with "HTTP" and the status code, e.g. "HTTP 500", which the tests match.
            recipes = Api.service.getList()
        } catch (e: Exception) {
            error = "Kunde inte hämta listan: ${e.message}"
        }
        // Reached after success and failure alike, because the catch swallows the exception.
        isLoading = false
    }

    // UI
    if (shownRecipe != null) {
        // shownRecipe is a delegated var, so the null check above cannot smart-cast it and !!
        // restates that check.
        RecipeView(shownRecipe!!, onBack = { shownRecipe = null }, modifier = modifier)
    } else {
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("Recept", fontSize = 32.sp, color = Color.White)

            Spacer(Modifier.height(16.dp))

            // Antal ätare
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Portioner: ", color = Color.White)
                // Holds raw text that nothing checks, since the number keyboard is only a hint:
                // empty or non-numeric input goes to the server as typed, and the reply decides.
                OutlinedTextField(
                    value = eaters,
                    onValueChange = { eaters = it },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.width(120.dp)
                )
            }

            Spacer(Modifier.height(16.dp))

            if (isLoading) {
                Text("Laddar…", color = Color.White)
            }
            // The error stays until the next request starts; it shows above the list rather than
            // replacing it.
            error?.let { Text(it, color = Color.Red) }

            LazyColumn {
                items(recipes) { item ->
                    Button(onClick = {
                        // Be servern generera receptet med önskat antal ätare
                        scope.launch {
                            // scope belongs to this composition, so leaving it cancels the
                            // request; taps during loading are not blocked and each starts its own
                            // request.
                            isLoading = true
                            error = null
                            try {
                                // eaters is read when the coroutine runs, e.g. item 2 with "4"
                                // typed requests recipes/2?eaters=4; on success the next
                                // recomposition shows RecipeView.
                                shownRecipe = Api.service.getRecipe(item.someId, eaters)
                            } catch (e: Exception) {
                                // Only the bare message, without the list-fetch prefix; a null
                                // message clears error, so no text appears.
                                error = e.message
                            }
                            isLoading = false
                        }
                    }) {
                        Text(item.title)
                    }
                }
            }
        }
    }
}

/**
 * Shows the server's text exactly as sent, in a monospaced font so that column-aligned lines stay
 * aligned; horizontal scrolling keeps long lines from wrapping.
 */
@Composable
fun RecipeView(response: RecipeResponse, onBack: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // onBack only clears shownRecipe in the caller, so the list and the typed portions are
        // still there after going back.
        Button(onClick = onBack) { Text("Tillbaka") }
        Spacer(Modifier.height(16.dp))
        // Texten får scroll i båda riktningar
        Text(
            text = response.text,
            color = Color.White,
            fontFamily = FontFamily.Monospace,
            fontSize = 12.sp,
            modifier = Modifier
                .verticalScroll(rememberScrollState())  // vertikal scroll
                .horizontalScroll(rememberScrollState())// horisontell scroll (om bred)
        )
    }
}
