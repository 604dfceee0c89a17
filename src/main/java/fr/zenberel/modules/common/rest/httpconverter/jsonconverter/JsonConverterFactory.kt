/*
 * Builds a Retrofit converter factory that reads and writes bodies with a Jackson ObjectMapper
 * configured by CustomJacksonHttpMessageConverter.configureObjectMapper.
 */
package fr.zenberel.modules.common.rest.httpconverter.jsonconverter

import com.fasterxml.jackson.databind.ObjectMapper

import kotlin.jvm.JvmStatic

import retrofit2.Converter
import retrofit2.converter.jackson.JacksonConverterFactory

class JsonConverterFactory {

    companion object {

        @JvmStatic
        fun create(): Converter.Factory {
            val mapper = ObjectMapper()
            CustomJacksonHttpMessageConverter.configureObjectMapper(mapper)
            return JacksonConverterFactory.create(mapper)
        }

    }

}
