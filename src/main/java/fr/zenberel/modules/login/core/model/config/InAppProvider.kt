/*
 * Holds the in-app provider's URLs; an empty sign-in or forgot-password URL keeps that button
 * hidden.
 */
package fr.zenberel.modules.login.core.model.config

class InAppProvider : BaseProvider() {
    var urlApiLogin: String = ""
    var urlSignin: String = ""
    var urlForgotPassword: String = ""
}
