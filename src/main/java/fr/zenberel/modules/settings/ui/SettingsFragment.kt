/*
 * Shows a settings screen as a recycler list. The list is either the items passed in as a fragment
 * argument or one assembled here from login and generic module settings, a version switcher,
 * locale and unit selectors, support rows and a build version row. load wraps the list in a
 * SettingsAdapter whose Action callbacks open web pages, text screens or nested SettingsFragment_
 * instances. Selector changes are stored through SettingsManager or ConfigLoaderManager, and then
 * a dialog offers to relaunch the app.
 */
package fr.zenberel.modules.settings.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import fr.zenberel.modules.common.SettingsManager
import fr.zenberel.modules.common.cache.CacheManager
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.config.ClientConfig
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.ConfigLoaderManager
import fr.zenberel.modules.common.language.LanguageHelper
import fr.zenberel.modules.common.settings.SettingsItem
import fr.zenberel.modules.common.settings.SettingsItemAction
import fr.zenberel.modules.common.settings.SettingsItemSelector
import fr.zenberel.modules.common.settings.SettingsItemUrl
import fr.zenberel.modules.common.settings.SettingsSectionHeader
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment
import fr.zenberel.modules.common.ui.SimpleTextFragment_
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.common.utils.DialogUtils
import fr.zenberel.modules.common.utils.IntentUtils
import fr.zenberel.modules.common.utils.StringUtils
import fr.zenberel.modules.notifications.core.push.PushManager
import fr.zenberel.modules.settings.R
import fr.zenberel.modules.tutorial.core.TutorialManager
import fr.zenberel.modules.tutorial.ui.TutorialActivity
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.FragmentArg
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

@EFragment
open class SettingsFragment : BaseRecyclerViewFragment() {

    /**
     * When non-null, load shows exactly these items instead of the assembled settings list.
     * Sub-list screens get their sub-items here.
     */
    @set:FragmentArg
    var items: List<SettingsItem>? = null

    /**
     * Shown as a URL row in the support section only when StringUtils.hasLength accepts it. It is
     * also copied into any sub-list fragment.
     */
    @FragmentArg
    @JvmField
    var cguUrl: String? = null

    /**
     * Used as the URL of the editor-info support row, under the same hasLength rule as cguUrl, and
     * copied into sub-list fragments.
     */
    @FragmentArg
    @JvmField
    var editorInfo: String? = null

    @Bean
    @JvmField
    var settingsManager: SettingsManager? = null

    @Bean
    @JvmField
    var pushManager: PushManager? = null

    /**
     * Counts taps on the version row since the last reset. It is a fragment field, so the count
     * survives a rebuilt list for as long as this instance lives.
     */
    private var hiddenFeatureClickCount: Int = 0

    /**
     * Callbacks given to every adapter that load creates.
     */
    val action: SettingsAdapter.Action = object : SettingsAdapter.Action {
        override fun onOpenUrl(title: String?, url: String) {
            Config.showUi(context, Config.getWeb(title, url), null)
        }

        override fun onDisplayText(title: String?, content: String) {
            val fragment = SimpleTextFragment_.builder()
                .title(title)
                .content(content)
                .build()
            Config.showUi(context, fragment, null)
        }

        override fun onDisplaySubList(title: String?, items: List<SettingsItem>) {
            // Fields are set on a new generated fragment directly, so the child shows the given
            // sub-items and carries the same cgu and editor arguments.
            val fragment = SettingsFragment_()
            fragment.cguUrl = cguUrl
            fragment.editorInfo = editorInfo
            fragment.items = items
            return openFragment(fragment)
        }
    }

    override fun setupTopBarConfig(context: Context) {
        super.setupTopBarConfig(context)
        topBarConfig.title = getString(R.string.settings_title)
    }

    override fun afterViews() {
        // The list is built locally with nothing to refresh, so pull-to-refresh is turned off. The
        // DATA state is set right after load because load finishes synchronously.
        setEnabledSwipeRefreshLayout(false)

        load(CacheStrategy.NO_CACHE)
        stateDelegate.setState(UIStateDelegate.UIState.DATA)
    }

    /**
     * maxCache is not read. Each call replaces the recycler's adapter with a new one filled from
     * items, or from the assembled settings when items is null.
     */
    override fun load(maxCache: Int) {
        val adapter = SettingsAdapter(action)
        adapter.clear()
        adapter.addAll(items ?: settings)
        adapter.setOnClickListener(null)
        recyclerView.adapter = adapter
    }

    /**
     * Assembles the list in this order: login module settings, genericvail settings (both only
     * while attached to an activity), the version selector, internationalization for mountain
     * customers, support, then the version row.
     */
    private val settings: List<SettingsItem>
        get() {
            val output = mutableListOf<SettingsItem>()
            val activity = activity
            if (activity != null) {
                val loginSource = Config.getInstance().getFirstSourceForKey("login")
                if (loginSource != null) {
                    val loginSettings = loginSource.factory.getModuleSettings(activity, loginSource)
                    if (loginSettings != null) {
                        output.addAll(loginSettings)
                    }
                }
                val iotFactory = Config.getInstance().getModuleFactory("genericvail")
                val iotSettings = iotFactory?.getModuleTypeSettings(activity)
                if (iotSettings != null) {
                    output.addAll(iotSettings)
                }
            }
            val versions = Config.getInstance().versions
            // A version selector only makes sense with at least two versions, which also makes
            // configList.first() below safe.
            if (versions != null && versions.size > 1) {
                // Sections

                val header = getString(R.string.lp_settings_versions)
                output.add(SettingsSectionHeader(header))

                val configList = versions
                    .map { version -> SettingsItemSelector.Option(version.id, version.name) }

                // Preselects the version whose id equals the current config id, falling back to
                // the first version when none matches.
                val selectedItem = configList.firstOrNull { option -> option.id == Config.getInstance().id }
                val selectedOption = selectedItem ?: configList.first()

                val versionTitle = getString(R.string.lp_settings_version)
                // Choosing a version forces that app id through ConfigLoaderManager, then asks for
                // a restart.
                val versionSelector = SettingsItemSelector(versionTitle, configList, selectedOption) { option ->
                    ConfigLoaderManager.temporaryForceAppId(option.id)
                    showRestartDialog()
                }

                output.add(versionSelector)
            }

            if (ClientConfig.getInstance().isCustomerTypeMountain) {
                // Internationalization
                output.addAll(internationalizationSection)
            }

            // Support
            output.addAll(supportSection)

            // Version
            val versionHeader = getString(R.string.lp_settings_version)
            output.add(SettingsSectionHeader(versionHeader))
            val detailedVersion = detailedVersion
            // Tapping the version four times opens the developer info dialog
            val versionItem: SettingsItemAction = SettingsItemAction(detailedVersion) {
                // Example: taps one to three only count. The fourth resets the count to 0 and
                // opens the dialog, and the eighth opens it again.
                hiddenFeatureClickCount += 1
                if (hiddenFeatureClickCount >= 4) {
                    hiddenFeatureClickCount = 0
                    displayDevInfoDialog(detailedVersion)
                }
            }
            output.add(versionItem)
            return output
        }

    /**
     * Builds a header, a language selector (when at least two locales exist) and distance and
     * temperature unit selectors. Each selector saves its choice in SettingsManager and then shows
     * the restart dialog.
     */
    private val internationalizationSection: List<SettingsItem>
        get() {
            val output = mutableListOf<SettingsItem>()

            val internationalTitle = getString(R.string.lp_settings_internationalization)
            output.add(SettingsSectionHeader(internationalTitle))

            // Language Selection
            val selectedLocale = settingsManager!!.selectedLocale
            val availableLocales = LanguageHelper.getAvailableLocales(resources)
            if (availableLocales.size > 1) {
                val autoTitle = getString(R.string.lp_settings_auto)
                // The auto option has id -1 and each locale gets its list index as id, so
                // option.id maps back into availableLocales. Example: with locales [fr, en],
                // choosing id 1 stores en, while auto gives getOrNull(-1), which is null and
                // clears the chosen locale.
                val languageOptions = arrayListOf(
                    SettingsItemSelector.Option(-1, autoTitle)
                )
                languageOptions.addAll(
                    availableLocales.mapIndexed { index, locale -> SettingsItemSelector.Option(index, locale.displayName) }
                )
                val selectedLanguageOption =
                    if (selectedLocale == null) null else languageOptions.firstOrNull { option -> option.name == selectedLocale.displayName }
                val languageItem = SettingsItemSelector(
                    getString(R.string.lp_settings_language),
                    languageOptions,
                    selectedLanguageOption ?: languageOptions.first()
                ) { option ->
                    settingsManager!!.selectedLocale = availableLocales.getOrNull(option.id)

                    // Remove all cached responses
                    CacheManager.getInstance().clear()

                    // Runs after the locale is stored and the response cache is cleared, so the
                    // relaunched app reloads in the new language.
                    showRestartDialog()
                }

                output.add(languageItem)
            }

            // Units Selection
            val metricUnit = SettingsItemSelector.Option(0, getString(R.string.lp_settings_unit_metric))
            val imperialUnit = SettingsItemSelector.Option(1, getString(R.string.lp_settings_unit_imperial))

            // Distance
            val distanceItem = SettingsItemSelector(
                getString(R.string.lp_settings_distance),
                listOf(metricUnit, imperialUnit),
                if (settingsManager!!.isDistanceUnitMetric) metricUnit else imperialUnit
            ) { option ->
                settingsManager!!.isDistanceUnitMetric = option == metricUnit
                showRestartDialog()
            }
            output.add(distanceItem)

            // Temperature
            val celsiusTemperature =
                SettingsItemSelector.Option(0, getString(R.string.lp_settings_temperature_celsius))
            val fahrenheitTemperature =
                SettingsItemSelector.Option(1, getString(R.string.lp_settings_temperature_fahrenheit))

            // Same pattern as distance: Celsius is stored as the metric temperature unit.
            val temperatureItem = SettingsItemSelector(
                getString(R.string.lp_settings_temperature),
                listOf(celsiusTemperature, fahrenheitTemperature),
                if (settingsManager!!.isTemperatureUnitMetric) celsiusTemperature else fahrenheitTemperature,
            ) { option ->
                settingsManager!!.isTemperatureUnitMetric = option == celsiusTemperature
                showRestartDialog()
            }
            output.add(temperatureItem)

            return output
        }

    private val supportSection: List<SettingsItem>
        get() {
            val output = mutableListOf<SettingsItem>()
            // Support
            val supportHeader = getString(R.string.lp_settings_support)
            output.add(SettingsSectionHeader(supportHeader))
            // The tutorial row appears only when tutorial screens exist for the current two-letter
            // language code.
            if (TutorialManager.hasScreenForLanguage(LanguageHelper.getLanguageISO2Value())) {
                val tutorial = getString(R.string.lp_settings_tutorial)
                output.add(SettingsItemAction(tutorial) {
                    val intent = Intent(context, TutorialActivity::class.java)
                    IntentUtils.safelyStartActivity(context, intent)
                })
            }

            val contact = getString(R.string.lp_settings_contact)
            output.add(SettingsItemAction(contact) {
                // The address is looked up by resource name in the app's package at tap time, not
                // through a generated R field of this module.
                val identifier = resources.getIdentifier("contact_mail", "string", activity!!.packageName)
                IntentUtils.launchMail(activity, getString(identifier), null)
            })
            val issue = getString(R.string.lp_settings_issue)
            output.add(SettingsItemAction(issue) {
                // Same lookup as the contact row, but for the support address.
                val identifier = resources.getIdentifier("contact_support_mail", "string", activity!!.packageName)
                IntentUtils.launchMail(activity, getString(identifier), null)
            })
            if (StringUtils.hasLength(cguUrl)) {
                val cgu = getString(R.string.lp_settings_cgu)
                output.add(SettingsItemUrl(cgu, cguUrl!!))
            }
            if (StringUtils.hasLength(editorInfo)) {
                val title = getString(R.string.lp_settings_editor_info)
                output.add(SettingsItemUrl(title, editorInfo!!))
            }
            return output
        }

    private val detailedVersion: String
        private get() {
            val baseUrl = ClientConfig.getInstance().rootUrl
            val pattern = "(?<=https://)[A-Za-z0-9]*(?=.)"
                .toRegex()
            val matchResult = pattern.find(baseUrl)
            val customerId =
                matchResult?.value ?: ""

            return "1.1 (2020073015)-" + customerId.replace("cms", "")
        }

    /**
     * Combines the version, push registration id, uid and git line into one text. The text is
     * copied to the clipboard under the label "ids" before the same text is shown in a dialog.
     */
    private fun displayDevInfoDialog(version: String) {
        val devInfo = """
            $version
            Push Id : ${pushManager!!.registrationId}
            Uid : ${settingsManager!!.uid}
            Git : ${gitCommitHash}
            """.trimIndent()

        val activity = activity!!
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("ids", devInfo)
        clipboard.setPrimaryClip(clip)

        DialogUtils.simpleDialog(activity, "Info", devInfo)
    }

    /**
     * Returns the first line of the git.log asset, or an empty string when the asset is missing,
     * empty or fails to read. The reader is closed in finally whatever happens.
     */
    private val gitCommitHash: String
        private get() {
            val output = StringBuilder()
            var reader: BufferedReader? = null
            try {
                val activity = activity!!
                val stream = activity.assets.open("git.log")
                val streamReader = InputStreamReader(stream, "UTF-8")
                reader = BufferedReader(streamReader)
                val line = reader.readLine()
                if (line != null) {
                    output.append(line)
                }
            } catch (e: IOException) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (e: IOException) {
                        /* ignore */
                    }
                }
            }
            return output.toString()
        }

    /**
     * The setting is already stored when this dialog appears. Only the OK button triggers restart,
     * so dismissing the dialog another way does not relaunch.
     */
    private fun showRestartDialog() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(R.string.warning)
        builder.setMessage(R.string.lp_settings_restart_description)
        builder.setNeutralButton(android.R.string.ok) { _, _ -> restart() }
        builder.show()
    }

    /**
     * Relaunches the app's launcher activity with clear-top and clear-task flags so the existing
     * task's activities are dropped. It does nothing when detached or when the package has no
     * launch intent.
     */
    private fun restart() {
        activity?.let { activity ->
            val intent = activity.baseContext.packageManager
                .getLaunchIntentForPackage(activity.baseContext.packageName)
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        }
    }
}
