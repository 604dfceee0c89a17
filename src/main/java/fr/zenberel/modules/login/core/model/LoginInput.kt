/*
 * Carries the username and password that LoginRepository sends as the login request body.
 */
package fr.zenberel.modules.login.core.model

data class LoginInput(val username: String, val password: String)
