/*
 * Retrofit calls for the recipe list and one recipe, with Gson mapping the JSON replies onto the
 * data classes, and a client built on a settable base address.
 */
package com.example.recept

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

data class Recipe(val someId: Int, val title: String)

data class RecipeResponse(val text: String)

interface RecipeService {
    @GET("recipes")
    suspend fun getList(): List<Recipe>

    @GET("recipes/{someId}")
    suspend fun getRecipe(@Path("someId") someId: Int, @Query("eaters") eaters: String): RecipeResponse
}

object Api {
    // Receptserverns adress
    var baseUrl = "http://localhost:8080/"

    /**
     * The getter runs on every access, so each call builds a new client from whatever baseUrl
     * holds at that moment.
     */
    val service: RecipeService
        get() = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(RecipeService::class.java)
}
