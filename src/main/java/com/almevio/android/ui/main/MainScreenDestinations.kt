/*
 * The destinations of the main NavHost: each draws its route through the route's wrapper class,
 * handing it the destination's scope and back stack entry.
 */
package com.almevio.android.ui.main

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.me.MeViewModel
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.about.AboutScreen
import com.almevio.android.ui.workspace.MobileOrdersScreen
import com.almevio.android.ui.workspace.MobilePublicPage
import com.almevio.android.ui.workspace.MobilePublicScreen
import com.almevio.android.viewmodel.DailyReviewViewModel
import com.almevio.android.viewmodel.HomeViewModel
import com.almevio.android.ui.workspace.MobileInsightsScreen
import com.almevio.android.ui.workspace.MobileQuickManagerScreen
import com.almevio.android.ui.workspace.MobileSceneScreen
import com.almevio.android.ui.workspace.MobilePreferencesScreen
import com.almevio.android.viewmodel.SettingsViewModel

// The back stack entry being drawn: NavHost provides it as the owner of each destination.
private val currentEntry: NavBackStackEntry
    /**
     * Precondition: this must be read inside a NavHost destination; any other owner makes the as
     * cast throw ClassCastException.
     */
    @Composable get() = LocalViewModelStoreOwner.current as NavBackStackEntry

/**
 * Home gets every shared piece: the tab holder, the context, both view models and a LogoutAction
 * built from context and onLogout. The wrapper is then invoked with this scope and the entry.
 */
@Composable
internal fun AnimatedContentScope.homeDestination(homeViewModel: HomeViewModel, navController: NavHostController, meViewModel: MeViewModel, selectedTab: MutableState<String>, context: Context, onLogout: () -> Unit) =
    MainScreenContent8(navController, selectedTab, context, homeViewModel, meViewModel, LogoutAction(context, onLogout))(this, currentEntry)

@Composable
internal fun AnimatedContentScope.todoDestination(navController: NavHostController, selectedTab: MutableState<String>) =
    MainScreenContent9(navController, selectedTab)(this, currentEntry)

// The Timeline and Me routes show their tab on Home, as the Todo route does.
@Composable
internal fun AnimatedContentScope.timelineDestination(navController: NavHostController, selectedTab: MutableState<String>) =
    LaunchedEffect(Unit) { switchTab(navController, selectedTab, Screen.Timeline.route) }

/**
 * LaunchedEffect(Unit) runs switchTab once, when the destination enters composition, and not on
 * each recomposition.
 */
@Composable
internal fun AnimatedContentScope.meDestination(navController: NavHostController, selectedTab: MutableState<String>) =
    LaunchedEffect(Unit) { switchTab(navController, selectedTab, Screen.Me.route) }

/**
 * Inside with, HelpRoute is called with only the entry, while this AnimatedContentScope stays
 * available as the outer receiver.
 */
@Composable
internal fun AnimatedContentScope.nativeHelpDestination(navController: NavHostController) =
    with(HelpRoute(navController)) { invoke(currentEntry) }

// The scene picker has no wrapper class; its back pops to where it was opened from.
@Composable
internal fun AnimatedContentScope.sceneDestination(navController: NavHostController) =
    MobileSceneScreen(onBack = { navController.popBackStack() })

/**
 * Community, like the private feedback route below, takes only navController.
 */
@Composable
internal fun AnimatedContentScope.communityDestination(navController: NavHostController) =
    MobileCommunityRoute(navController)(this, currentEntry)

@Composable
internal fun AnimatedContentScope.privateFeedbackDestination(navController: NavHostController) =
    MobileFeedbackRoute(navController)(this, currentEntry)

/**
 * Same with pattern as the native help route, here for the public help page.
 */
@Composable
internal fun AnimatedContentScope.helpDestination(navController: NavHostController) =
    with(PublicHelpRoute(navController)) { invoke(currentEntry) }

// The about page and the other public pages draw through the PublicSection* callbacks.
@Composable
internal fun AnimatedContentScope.aboutDestination(navController: NavHostController) =
    publicSection(navController, MobilePublicPage.ABOUT)

/**
 * The page comes from the "page" argument, and a missing argument falls back to ABOUT. A name with
 * no matching enum constant makes valueOf throw IllegalArgumentException. Example: "ABOUT" gives
 * MobilePublicPage.ABOUT.
 */
@Composable
internal fun AnimatedContentScope.publicPageDestination(navController: NavHostController) =
    publicSection(navController, MobilePublicPage.valueOf(currentEntry.arguments?.getString("page") ?: MobilePublicPage.ABOUT.name))

/**
 * Each callback is a class holding navController, built anew on every composition of the page.
 */
@Composable
private fun publicSection(navController: NavHostController, page: MobilePublicPage) =
    MobilePublicScreen(
        page = page,
        onBack = PublicSectionBack(navController),
        onPage = PublicSectionNavigate(navController),
        onOrders = PublicSectionOrders(navController),
        onNative = PublicSectionNativeAbout(navController),
        onFeedback = PublicSectionPrivateFeedback(navController),
    )

/**
 * Back pops the orders page; support goes through MobileMemberSupport with the same controller.
 */
@Composable
internal fun AnimatedContentScope.ordersDestination(navController: NavHostController) =
    MobileOrdersScreen(onBack = { navController.popBackStack() }, onSupport = MobileMemberSupport(navController))

/**
 * The native about page only needs a back action.
 */
@Composable
internal fun AnimatedContentScope.nativeAboutDestination(navController: NavHostController) =
    AboutScreen(onBack = { navController.popBackStack() })

/**
 * This route draws MobileMemberRoute, while the native purchase route below uses
 * VipSubscriptionRoute with the settings view model.
 */
@Composable
internal fun AnimatedContentScope.vipSubscriptionDestination(navController: NavHostController) =
    MobileMemberRoute(navController)(this, currentEntry)

@Composable
internal fun AnimatedContentScope.nativePurchaseDestination(settingsViewModel: SettingsViewModel, navController: NavHostController) =
    VipSubscriptionRoute(settingsViewModel, navController)(this, currentEntry)

/**
 * The with pattern again: NotificationsRoute is called with the entry only.
 */
@Composable
internal fun AnimatedContentScope.notificationsDestination(navController: NavHostController) =
    with(NotificationsRoute(navController)) { invoke(currentEntry) }

/**
 * Notification settings, like calendar sync below, takes only navController.
 */
@Composable
internal fun AnimatedContentScope.notificationSettingsDestination(navController: NavHostController) =
    NotificationSettingsRoute(navController)(this, currentEntry)

@Composable
internal fun AnimatedContentScope.calendarSyncDestination(navController: NavHostController) =
    CalendarSyncRoute(navController)(this, currentEntry)

/**
 * The timeline tools route draws TimelineRoute, not TimelineComposable, which the native calendar
 * uses.
 */
@Composable
internal fun AnimatedContentScope.timelineToolsDestination(navController: NavHostController) =
    TimelineRoute(navController)(this, currentEntry)

@Composable
internal fun AnimatedContentScope.todoToolsDestination(navController: NavHostController) =
    TodoComposable(navController)(this, currentEntry)

/**
 * The daily review view model is passed in by the caller, not created here.
 */
@Composable
internal fun AnimatedContentScope.imprintToolsDestination(dailyReviewViewModel: DailyReviewViewModel, navController: NavHostController) =
    DailyReviewComposable(dailyReviewViewModel, navController)(this, currentEntry)

/**
 * The LogoutAction here takes LocalContext.current, while Home and the preferences screen get the
 * context as a parameter.
 */
@Composable
internal fun AnimatedContentScope.nativeSettingsDestination(settingsViewModel: SettingsViewModel, onLogout: () -> Unit, navController: NavHostController) =
    SettingsComposable(settingsViewModel, LogoutAction(LocalContext.current, onLogout), navController)(this, currentEntry)

@Composable
internal fun AnimatedContentScope.themeDestination(navController: NavHostController) =
    MobileThemeComposable(navController)(this, currentEntry)

/**
 * The account switcher takes the context and onLogout besides navController.
 */
@Composable
internal fun AnimatedContentScope.accountSwitcherDestination(navController: NavHostController, context: Context, onLogout: () -> Unit) =
    AccountSwitcherRoute(navController, context, onLogout)(this, currentEntry)

/**
 * The native profile route draws ProfileEditRoute.
 */
@Composable
internal fun AnimatedContentScope.nativeProfileDestination(navController: NavHostController) =
    ProfileEditRoute(navController)(this, currentEntry)

// The preferences screen has no wrapper class: its rows open their routes, back pops, and logout
// clears the session as the other logout paths do.
@Composable
internal fun AnimatedContentScope.settingsDestination(navController: NavHostController, context: Context, onLogout: () -> Unit) =
    MobilePreferencesScreen(
        onBack = { navController.popBackStack() },
        onNavigate = { screen -> navController.navigate(screen.route) },
        onLogout = LogoutAction(context, onLogout),
    )

/**
 * The tag management view model is passed in; inside with, TagManagementRoute is called with the
 * entry only.
 */
@Composable
internal fun AnimatedContentScope.tagToolsDestination(tagManagementViewModel: com.almevio.android.viewmodel.TagManagementViewModel, navController: NavHostController) =
    with(TagManagementRoute(tagManagementViewModel, navController)) { invoke(currentEntry) }

// The native recording route shows the home screen itself.
@Composable
internal fun AnimatedContentScope.nativeRecordingDestination(homeViewModel: HomeViewModel, navController: NavHostController) =
    HomeComposable(homeViewModel, navController)(this, currentEntry)

/**
 * This wrapper and the activity calendar below expose Content instead of invoke. Content gets the
 * entry and, inside with, this scope as the outer receiver.
 */
@Composable
internal fun AnimatedContentScope.recordToolsDestination(navController: NavHostController, selectedTab: MutableState<String>) =
    with(MobileToolsContent(navController, selectedTab)) { Content(currentEntry) }

/**
 * Takes the home view model as the Home and native recording routes do.
 */
@Composable
internal fun AnimatedContentScope.activityCalendarDestination(homeViewModel: HomeViewModel, navController: NavHostController) =
    with(ActivityCalendarContent(homeViewModel, navController)) { Content(currentEntry) }
// The basic analytics page: back pops, 高级分析 opens native-analytics, 去记录 returns to the Home tab.
@Composable
internal fun AnimatedContentScope.analyticsDestination(navController: NavHostController, selectedTab: MutableState<String>) =
    MobileInsightsScreen(
        onBack = { navController.popBackStack() },
        onAdvanced = { navController.navigate("native-analytics") },
        onRecord = { switchTab(navController, selectedTab, Screen.Home.route) },
        onMembership = AnalyticsNavigateVipSubscriptionAction(navController),
    )

@Composable
internal fun AnimatedContentScope.nativeAnalyticsDestination(navController: NavHostController) =
    AnalyticsComposable(navController)(this, currentEntry)

// The quick buttons manager has no wrapper class; its back pops to where it was opened from.
@Composable
internal fun AnimatedContentScope.quickManagementDestination(navController: NavHostController) =
    MobileQuickManagerScreen(onBack = { navController.popBackStack() })

/**
 * The profile edit route draws MobileAccountRoute, while the native profile route above draws
 * ProfileEditRoute.
 */
@Composable
internal fun AnimatedContentScope.profileEditDestination(navController: NavHostController) =
    MobileAccountRoute(navController)(this, currentEntry)

@Composable
internal fun AnimatedContentScope.timelineCalendarDestination(navController: NavHostController) =
    MobileCalendarRoute(navController)(this, currentEntry)

// The native calendar is the timeline tools screen without its back button.
@Composable
internal fun AnimatedContentScope.nativeCalendarDestination(navController: NavHostController) =
    TimelineComposable(navController)(this, currentEntry)

/**
 * Daily review draws MobileImprintComposable, while imprint tools above uses DailyReviewComposable
 * with a view model.
 */
@Composable
internal fun AnimatedContentScope.dailyReviewDestination(navController: NavHostController) =
    MobileImprintComposable(navController)(this, currentEntry)

/**
 * Tag management uses MainScreenTagLibrary, not the TagManagementRoute that tag tools uses.
 */
@Composable
internal fun AnimatedContentScope.tagManagementDestination(navController: NavHostController) =
    with(MainScreenTagLibrary(navController)) { invoke(currentEntry) }
// The standalone focus screen (the create menu's focus action); closing it pops back.
@Composable
internal fun AnimatedContentScope.focusDestination(navController: NavHostController) =
    NavigateFocusDestination(currentEntry, navController)
