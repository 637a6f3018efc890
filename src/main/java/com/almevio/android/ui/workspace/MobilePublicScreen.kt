/*
 * Renders the public pages that need no login (about, privacy, terms, help, feedback, contact,
 * FAQ) as one scrolling list, filling most of them from a JSON asset bundled with the app.
 * MobilePublicScreen builds the list items for the page it is given and reports navigation through
 * callbacks, so it never changes the current page itself. MobileGuestPublicLinks is the entry
 * point for signed-out users: it owns the selected page, shows MobilePublicScreen in a full-width
 * dialog, and opens a login prompt when the page's onOrders callback fires. The private
 * composables draw the about-menu rows, their dividers, titled text sections and expandable
 * questions.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.almevio.android.ui.about.AboutScreen
import com.almevio.android.ui.help.HelpScreen

/**
 * Fixed palette for the about header and menu rows, independent of the theme; the section pages
 * take their colours from MaterialTheme instead.
 */
internal val PubPrimary = Color(0xFF5B5BD6)
private val PubInk = Color(0xFF111827)
internal val PubBody = Color(0xFF4B5563)
internal val PubMuted = Color(0xFF9CA3AF)
private val PubBorder = Color(0xFFE5E7EB)
private val PubDivider = Color(0xFFF1F5F9)

/**
 * The caller owns which page is showing and swaps it through onPage, so a new page rebuilds the
 * list from the same remembered content and version. On the about page, the feedback row prefers
 * onFeedback and falls back to onPage(FEEDBACK) only when no callback is supplied.
 */
@Composable
fun MobilePublicScreen(page: MobilePublicPage, onBack: () -> Unit, onPage: (MobilePublicPage) -> Unit, onOrders: () -> Unit, onNative: () -> Unit = {}, onFeedback: (() -> Unit)? = null) {
  val context = LocalContext.current
  val uriHandler = LocalUriHandler.current
  val clipboard = LocalClipboardManager.current
  // Set when the update row is tapped and never cleared here, so the note stays at the end of the
  // list while this composable remains composed, even after moving to another page.
  var copied by remember { mutableStateOf(false) }
  // Bundled page content; an unreadable or missing asset yields an empty object.
  val content = remember { runCatching { context.assets.open("mobile-public-content.json").bufferedReader().use { JsonParser().parse(it.readText()).asJsonObject } }.getOrDefault(JsonObject()) }
  // A null versionName becomes an empty string, and only a thrown lookup yields the literal
  // fallback. The header and the update row each substitute the same literal when the value is
  // blank, so both paths show a version.
  val version = remember { runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "" }.getOrDefault("3.0.16") }
  // PortalFrame receives the page title and back action and hands back padding values, which the
  // list applies before its own content padding.
  PortalFrame(page.title, onBack) { padding ->
    LazyColumn(modifier = Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 32.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
      // Each branch adds the list items for one page, and pages not listed fall to the else item.
      // Every page can still end with the copied note, which is added after the when.
      when (page) {
        MobilePublicPage.ABOUT -> {
          val v = version
          item {
            PortalCard {
              Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(52.dp).clip(RoundedCornerShape(15.dp)).background(PubPrimary), contentAlignment = Alignment.Center) { Icon(Icons.Outlined.CalendarToday, null, tint = Color.White, modifier = Modifier.size(24.dp)) }
                Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                  Text("时光朋友", color = PubInk, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                  // With a blank version the line shows only the fallback number, for example
                  // versionName "" renders "3.0.16". Otherwise it shows the version, a dot
                  // separator and the tagline.
                  Text(if (v.isBlank()) "3.0.16" else "$v · 今日 支持支持生活，把美好和真实放在心上", color = PubMuted, fontSize = 11.sp)
                }
              }
            }
          }
          item {
            // All rows share one rounded, bordered white container; clipping before the background
            // keeps the rows' click ripples inside the rounded corners.
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Color.White).border(1.dp, PubBorder, RoundedCornerShape(20.dp))) {
              AboutMenuRow(Icons.Outlined.Info, PubPrimary, "隐私政策") { onPage(MobilePublicPage.PRIVACY) }
              AboutRowDivider()
              AboutMenuRow(Icons.Outlined.Description, Color(0xFF8E5BD9), "用户协议") { onPage(MobilePublicPage.TERMS) }
              AboutRowDivider()
              AboutMenuRow(Icons.AutoMirrored.Outlined.HelpOutline, PubPrimary, "帮助中心") { onPage(MobilePublicPage.HELP) }
              AboutRowDivider()
              // When onFeedback is absent, onFeedback?.invoke() is null and the elvis operator
              // navigates within these pages instead. When the callback exists it returns Unit, so
              // the in-page feedback screen is skipped.
              AboutMenuRow(Icons.Outlined.ChatBubbleOutline, Color(0xFFD47A2C), "意见反馈") { onFeedback?.invoke() ?: onPage(MobilePublicPage.FEEDBACK) }
              AboutRowDivider()
              // The trailing value shows the installed version. Tapping the row sets copied and
              // puts a fixed note about GitHub Releases on the clipboard; no other update check
              // happens here.
              AboutMenuRow(Icons.Outlined.Refresh, Color(0xFF7C8389), "检查更新", v.ifBlank { "3.0.16" }) { copied = true; clipboard.setText(AnnotatedString("查看 GitHub Releases 获取 Android Beta APK。")) }
            }
          }
        }
        MobilePublicPage.PRIVACY -> {
          // Privacy opens with a summary written in code, while the terms page reads its summary
          // from the termsSummary key.
          item { Text("本地优先。账号、日度记录、计划、通知设置、照片报告和资料默认保存在设备本地数据库与应用文件夹中；未开启账号登录和账号同步前，应用不上传你的数据，也不收集设备标识符用于跟踪。", color = MaterialTheme.colorScheme.onSurfaceVariant) }
          // Every entry must be an object with a string title and a body that libStrings accepts,
          // because get("title").asString is evaluated while the item composes.
          val privacy = content.objectArray("privacy")
          // items(n) creates one lazy item per section, so sections compose only as they scroll
          // into view.
          items(privacy.size) { index -> PublicSection(privacy[index].get("title").asString, libStrings(privacy[index].get("body"))) }
        }
        MobilePublicPage.TERMS -> {
          item { Text(content.str("termsSummary"), color = MaterialTheme.colorScheme.onSurfaceVariant) }
          val terms = content.objectArray("terms")
          items(terms.size) { index -> PublicSection(terms[index].get("title").asString, libStrings(terms[index].get("body"))) }
        }
        MobilePublicPage.HELP -> {
          item {
            PortalCard {
              Text("完成首次设置", style = MaterialTheme.typography.titleMedium)
              // withIndex numbers the steps from one, so the first step renders as "1. " followed
              // by its text.
              val steps = libStrings(content.get("helpSteps"))
              for ((index, step) in steps.withIndex()) Text("${index + 1}. $step", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
          }
          val help = content.objectArray("help")
          // The help sections follow the steps card as separate lazy items.
          items(help.size) { index -> PublicSection(help[index].get("title").asString, libStrings(help[index].get("body"))) }
        }
        MobilePublicPage.FEEDBACK -> {
          val feedback = content.objectArray("feedback")
          // Sections come first, then a card explaining that submitting needs an account, with a
          // button that calls onOrders.
          items(feedback.size) { index -> PublicSection(feedback[index].get("title").asString, libStrings(feedback[index].get("body"))) }
          item {
            PortalCard {
              Text("提交反馈需要登录后才会保存到后台和时光友 App。登录前可以继续查看帮助、隐私政策和用户协议。", style = MaterialTheme.typography.bodySmall)
              Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                PortalButton("登录后反馈", Icons.Outlined.Send, Modifier.weight(1f), enabled = false) {}
                // In MobileGuestPublicLinks this callback opens the login prompt, not an orders
                // screen.
                PortalButton("查看权益", Icons.Outlined.WorkspacePremium, Modifier.weight(1f)) { onOrders() }
              }
            }
          }
        }
        MobilePublicPage.CONTACT -> {
          val contact = content.objectArray("contact")
          items(contact.size) { index -> PublicSection(contact[index].get("title").asString, libStrings(contact[index].get("body"))) }
        }
        MobilePublicPage.FAQ -> {
          val faq = content.objectArray("faq")
          // FAQ entries use another shape: each object needs a q string and an a body, and renders
          // as an expandable question instead of a section.
          items(faq.size) { index -> PublicQuestion(faq[index]) }
        }
        else -> item { Text("该页面在移动端由对应原生页面承接。") }
      }
      // Added after whichever page branch ran, so the note appears at the bottom of any page once
      // copied is true.
      if (copied) item { Text("已复制", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
    }
  }
}

/**
 * One tappable menu row with a tinted icon badge, a title that takes the remaining width, an
 * optional value and a chevron.
 */
@Composable
private fun AboutMenuRow(icon: ImageVector, tint: Color, title: String, value: String = "", onClick: () -> Unit) {
  Row(
    modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 13.dp),
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The badge background uses the tint at 11% alpha while the icon uses the full tint, so each
    // row's colour appears at two strengths.
    Box(Modifier.size(32.dp).clip(RoundedCornerShape(10.dp)).background(tint.copy(alpha = 0.11f)), contentAlignment = Alignment.Center) {
      Icon(icon, null, tint = tint, modifier = Modifier.size(18.dp))
    }
    Text(title, modifier = Modifier.weight(1f), color = PubInk, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    // Only the update row passes a value, so the other rows show just the title and the chevron.
    if (value.isNotBlank()) Text(value, color = PubMuted, fontSize = 12.sp)
    Icon(Icons.Outlined.ChevronRight, null, tint = Color(0xFFCBD5E1), modifier = Modifier.size(18.dp))
  }
}

@Composable
private fun AboutRowDivider() {
  // The start inset of 58.dp equals the row's 14.dp padding plus the 32.dp badge and the 12.dp
  // gap, so the line begins under the title rather than under the icon.
  Divider(thickness = 0.5.dp, color = PubDivider, modifier = Modifier.padding(start = 58.dp, end = 14.dp))
}

/**
 * Draws one card with the title and one text per body line; an empty list leaves only the title.
 */
@Composable
private fun PublicSection(title: String, lines: List<String>) {
  PortalCard {
    Text(title, style = MaterialTheme.typography.titleMedium)
    for (line in lines) Text(line, color = MaterialTheme.colorScheme.onSurfaceVariant)
  }
}

@Composable
internal fun PublicQuestion(question: JsonObject) {
  // Expansion state is keyed on the question text, so if this slot shows a different question, the
  // item resets to collapsed.
  var expanded by remember(question.get("q").asString) { mutableStateOf(false) }
  Column {
    TextButton(onClick = { expanded = !expanded }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) { Text(question.get("q").asString, modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.onSurface) }
    if (expanded) {
      // Answer lines are composed only while expanded; collapsing removes them from the
      // composition.
      for (line in libStrings(question.get("a"))) Text(line, modifier = Modifier.padding(vertical = 6.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
  }
}

/**
 * Draws the help and about buttons and the policy links for signed-out users. It owns three flags:
 * page for the open dialog, native for switching to the native screens, and login for the prompt.
 */
@Composable
fun MobileGuestPublicLinks(nativeColors: Boolean = false, onLogin: (() -> Unit)? = null) {
  var page by remember { mutableStateOf<MobilePublicPage?>(null) }
  var native by remember { mutableStateOf(false) }
  var login by remember { mutableStateOf(false) }
  val uriHandler = LocalUriHandler.current
  // With nativeColors the links use the theme's primary and onSurfaceVariant; otherwise the links
  // are white and the label is white at 70% alpha.
  val accent = if (nativeColors) MaterialTheme.colorScheme.primary else Color.White
  val muted = if (nativeColors) MaterialTheme.colorScheme.onSurfaceVariant else Color.White.copy(alpha = 0.70f)
  // Large font scales stack the links vertically instead of in a row.
  val largeFont = LocalDensity.current.fontScale > 1.3f
  // Kept as composable lambdas so the same buttons can go into either a Row or a Column below.
  val public: @Composable () -> Unit = {
    TextButton(onClick = { page = MobilePublicPage.HELP }) { Text("帮助中心", color = accent) }
    TextButton(onClick = { page = MobilePublicPage.ABOUT }) { Text("关于", color = accent) }
  }
  // These links open web pages under MOB_BASE through the URI handler, instead of the in-app
  // PRIVACY and TERMS pages.
  val policies: @Composable () -> Unit = {
    TextButton(onClick = { uriHandler.openUri(MOB_BASE + "/privacy.html") }) { Text("隐私政策", color = accent) }
    TextButton(onClick = { uriHandler.openUri(MOB_BASE + "/terms.html") }) { Text("用户协议", color = accent) }
  }
  Column {
    Text("无需登录也可查看", color = muted, style = MaterialTheme.typography.bodySmall)
    if (largeFont) Column { public() } else Row { public() }
    if (largeFont) Column { policies() } else Row { policies() }
  }
  // A non-null page shows the dialog. Dismissing it clears both page and native, so the next
  // opening starts at the shared screen.
  page?.let { current ->
    Dialog(
      onDismissRequest = {
        page = null
        native = false
      },
      properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
      // When native is set, the help page shows HelpScreen and any other page shows AboutScreen.
      // Their back action only clears native, which returns to MobilePublicScreen with the page
      // unchanged.
      if (native) {
        if (current == MobilePublicPage.HELP) HelpScreen(onBack = {
          native = false
        }) else AboutScreen(onBack = {
          native = false
        })
      } else {
        // Navigation inside the dialog just reassigns page, so moving from about to privacy reuses
        // the same dialog. onBack closes the dialog rather than returning to the previous page.
        MobilePublicScreen(
          page = current,
          onBack = { page = null },
          onPage = { page = it },
          onOrders = { login = true },
          onNative = { native = true },
        )
      }
    }
  }
  // The prompt can be open together with the page dialog. Confirming closes both and then calls
  // onLogin, while cancel closes only the prompt and leaves the page open.
  if (login) {
    AlertDialog(
      onDismissRequest = { login = false },
      confirmButton = { TextButton(onClick = { login = false; page = null; onLogin?.invoke() }) { Text("去登录") } },
      dismissButton = { TextButton(onClick = { login = false }) { Text("取消") } },
      title = { Text("登录后查看订单与状态") },
      text = { Text("订单、权益、同步和账号状态依赖真实账号信息。未登录时不展示沙箱数据；登录后可从“我的 > 会员订单 / 权益”查看真实内容。") },
    )
  }
}
