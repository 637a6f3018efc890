/*
 * Renders a tag hierarchy as a scrolling list of cards. TagCardModeView splits the top-level nodes
 * into those with children, each drawn as a family card with a row per second-level node and
 * wrapping chips for third-level nodes, and those without, gathered into one standalone card
 * placed last. Each edit or delete control builds a fresh TagInfo from the node's fullPath, count
 * and color and hands it to the caller's callback, so these composables hold no state of their
 * own. A node's own color tints its parts when set, otherwise fixed grays are used, and children
 * of third-level nodes are never drawn.
 */
package com.almevio.android.ui.tag

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Label
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.TagInfo

@Composable
fun TagCardModeView(
    tagTree: List<TagNode>,
    onEditClick: (TagInfo) -> Unit,
    onDeleteClick: (TagInfo) -> Unit
) {
    // partition keeps the input order in both lists, so [A(with children), B, C(with children)]
    // gives family cards A then C, and B goes to the standalone card.
    val (withChildren, standalone) = tagTree.partition { it.hasChildren }
    // The large bottom padding leaves empty space below the last card, so it can scroll clear of
    // the screen bottom.
    LazyColumn(
        contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 10.dp, bottom = 88.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // LazyColumn keys must be unique, so fullPath has to differ between roots; a repeated key
        // makes the list throw at runtime.
        items(withChildren, key = { it.fullPath }) { root ->
            TagFamilyCard(root, onEditClick, onDeleteClick)
        }
        // The standalone card is skipped entirely when no root lacks children, so an empty card
        // with a zero count is never shown.
        if (standalone.isNotEmpty()) {
            item(key = "__standalone__") {
                StandaloneTagsCard(standalone, onEditClick, onDeleteClick)
            }
        }
    }
}

/**
 * Draws one root and its descendants: a tinted header with edit and delete controls, a divider,
 * then one TagSecondLevelRow per direct child.
 */
@Composable
fun TagFamilyCard(rootNode: TagNode, onEditClick: (TagInfo) -> Unit, onDeleteClick: (TagInfo) -> Unit) {
    // Every color choice below branches on hasColor, so familyColor only takes effect when the
    // root really has a color.
    val hasColor = rootNode.color != null
    val familyColor = rootNode.color.toTagColor()
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column {
            // A colored root gets a header wash at 8% alpha of its own color; an uncolored root
            // gets a fixed light gray.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        if (hasColor) familyColor.copy(alpha = 0.08f) else Color(0xFFF9FAFB)
                    )
                    .padding(start = 14.dp, end = 8.dp, top = 12.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(if (hasColor) familyColor else Color(0xFFD1D5DB)))
                Spacer(modifier = Modifier.width(8.dp))
                Text(rootNode.displayName, modifier = Modifier.weight(1f), color = if (hasColor) familyColor else Color(0xFF111827), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The usage count appears only when positive, so a zero count hides both the label
                // and its trailing spacer.
                if (rootNode.count > 0) {
                    Text("${rootNode.count}次", color = Color(0xFF9CA3AF), fontSize = 11.sp)
                    Spacer(modifier = Modifier.width(6.dp))
                }
                // The badge counts direct children only: a root with 2 children that each have 3
                // children shows 2.
                Surface(shape = RoundedCornerShape(10.dp), color = if (hasColor) familyColor.copy(alpha = 0.15f) else Color(0xFFE5E7EB)) {
                    Row(modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("${rootNode.children.size}", color = if (hasColor) familyColor else Color(0xFF666675), fontSize = 11.sp, fontWeight = FontWeight.Medium)
                        Text("子标签", color = if (hasColor) familyColor else Color(0xFF666675), fontSize = 11.sp)
                    }
                }
                Spacer(modifier = Modifier.width(4.dp))
                // This small square is the edit control; it passes fullPath rather than
                // displayName, so callers receive the full path of the tag.
                Box(modifier = Modifier.size(20.dp).clip(RoundedCornerShape(4.dp)).background(if (hasColor) familyColor else Color(0xFFE5E7EB)).clickable { onEditClick(TagInfo(rootNode.fullPath, rootNode.count, rootNode.color)) })
                IconButton(onClick = { onDeleteClick(TagInfo(rootNode.fullPath, rootNode.count, rootNode.color)) }, modifier = Modifier.size(30.dp)) { Icon(Icons.Default.Delete, null, tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(15.dp)) }
            }
            // A colored family uses a thicker, tinted divider; an uncolored one uses a thinner
            // gray line.
            if (hasColor) Divider(color = familyColor.copy(alpha = 0.15f), thickness = 1.dp)
            else Divider(color = Color(0xFFF3F4F6), thickness = 0.5.dp)
            Column(modifier = Modifier.padding(start = 14.dp, end = 12.dp, top = 8.dp, bottom = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Children are drawn in list order, and each row draws its own children as well.
                rootNode.children.forEach { secondLevel ->
                    TagSecondLevelRow(secondLevel, onEditClick, onDeleteClick)
                }
            }
        }
    }
}

/**
 * The opt-in is needed because FlowRow is marked experimental in this layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TagSecondLevelRow(node: TagNode, onEditClick: (TagInfo) -> Unit, onDeleteClick: (TagInfo) -> Unit) {
    val hasColor = node.color != null
    // toneColor comes from this node's own color, not the root's, so a child can be tinted
    // differently from its family header.
    val toneColor = node.color.toTagColor()
    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Box(modifier = Modifier.width(3.dp).height(14.dp).clip(RoundedCornerShape(2.dp)).background(if (hasColor) toneColor.copy(alpha = 0.5f) else Color(0xFFE5E7EB)))
            Spacer(modifier = Modifier.width(8.dp))
            Icon(Icons.Default.Label, null, tint = if (hasColor) toneColor else Color(0xFFD1D5DB), modifier = Modifier.size(13.dp))
            Spacer(modifier = Modifier.width(5.dp))
            // A bold-ish weight marks second-level nodes that have children, which helps tell them
            // apart from leaves.
            Text(node.displayName, modifier = Modifier.weight(1f), color = Color(0xFF374151), fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = if (node.hasChildren) FontWeight.Medium else FontWeight.Normal)
            // As in the header, the count label and spacer appear only for a count above zero.
            if (node.count > 0) { Text("${node.count}次", color = Color(0xFF9CA3AF), fontSize = 11.sp); Spacer(modifier = Modifier.width(4.dp)) }
            // Edit square for this second-level tag, built from the node's own fields.
            Box(modifier = Modifier.size(16.dp).clip(RoundedCornerShape(3.dp)).background(if (hasColor) toneColor else Color(0xFFE5E7EB)).clickable { onEditClick(TagInfo(node.fullPath, node.count, node.color)) })
            IconButton(onClick = { onDeleteClick(TagInfo(node.fullPath, node.count, node.color)) }, modifier = Modifier.size(26.dp)) { Icon(Icons.Default.Delete, null, tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(13.dp)) }
        }
        // Third-level children wrap onto extra lines through FlowRow, indented under the row, with
        // 5dp between chips and 4dp between lines.
        if (node.hasChildren) {
            FlowRow(modifier = Modifier.padding(start = 18.dp), horizontalArrangement = Arrangement.spacedBy(5.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                node.children.forEach { thirdLevel ->
                    TagThirdLevelChip(thirdLevel, onEditClick, onDeleteClick)
                }
            }
        }
    }
}

/**
 * A third-level chip is a single tap target: tapping anywhere on it calls onEditClick, and it has
 * no delete button of its own.
 */
@Composable
private fun TagThirdLevelChip(node: TagNode, onEditClick: (TagInfo) -> Unit, onDeleteClick: (TagInfo) -> Unit) {
    val hasColor = node.color != null
    val toneColor = node.color.toTagColor()
    // Fill is 10% and border 35% alpha of the tag color; the clickable modifier sits on the
    // Surface, so the border and padding react to taps too.
    Surface(shape = RoundedCornerShape(20.dp), color = if (hasColor) toneColor.copy(alpha = 0.1f) else Color(0xFFF3F4F6), border = BorderStroke(0.5.dp, if (hasColor) toneColor.copy(alpha = 0.35f) else Color(0xFFE5E7EB)), modifier = Modifier.clickable { onEditClick(TagInfo(node.fullPath, node.count, node.color)) }) {
        Row(modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
            // With maxLines 1 and no weight, a long name is cut off rather than shrinking the
            // chip's other content.
            Text(node.displayName, color = if (hasColor) toneColor else Color(0xFF6B7280), fontSize = 11.sp, maxLines = 1)
            // The chip shows a bare count with no suffix, unlike the second-level rows.
            if (node.count > 0) Text("${node.count}", color = Color(0xFFBDBDBD), fontSize = 10.sp)
        }
    }
}

/**
 * Groups all childless roots in one card with a title, a count badge and wrapping chips; the
 * opt-in covers FlowRow.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun StandaloneTagsCard(tags: List<TagNode>, onEditClick: (TagInfo) -> Unit, onDeleteClick: (TagInfo) -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White), elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 10.dp)) {
                Text("独立标签", color = Color(0xFF6B7280), fontSize = 13.sp, fontWeight = FontWeight.Medium)
                Spacer(modifier = Modifier.width(6.dp))
                // The badge shows the number of standalone roots, tags.size.
                Surface(shape = RoundedCornerShape(10.dp), color = Color(0xFFF3F4F6)) { Text("${tags.size}个", modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp), color = Color(0xFF8888A4), fontSize = 10.sp) }
            }
            Divider(color = Color(0xFFF3F4F6), thickness = 0.5.dp)
            Spacer(modifier = Modifier.height(10.dp))
            // Chips wrap onto new lines when the row is full, with 6dp both between chips and
            // between lines.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                tags.forEach { node ->
                    StandaloneTagChip(node, onEditClick, onDeleteClick)
                }
            }
        }
    }
}

/**
 * Unlike third-level chips, a standalone chip is not clickable as a whole; only its edit square
 * and delete button react to taps.
 */
@Composable
private fun StandaloneTagChip(node: TagNode, onEditClick: (TagInfo) -> Unit, onDeleteClick: (TagInfo) -> Unit) {
    val hasColor = node.color != null
    val toneColor = node.color.toTagColor()
    // Fill is 10% and border 30% alpha of the tag color; uncolored tags use fixed grays.
    Surface(shape = RoundedCornerShape(8.dp), color = if (hasColor) toneColor.copy(alpha = 0.1f) else Color(0xFFF3F4F6), border = BorderStroke(0.5.dp, if (hasColor) toneColor.copy(alpha = 0.3f) else Color(0xFFE5E7EB))) {
        Row(modifier = Modifier.padding(start = 10.dp, end = 4.dp, top = 5.dp, bottom = 5.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(if (hasColor) toneColor else Color(0xFFD1D5DB)))
            Text(node.displayName, color = if (hasColor) toneColor else Color(0xFF374151), fontSize = 12.sp, maxLines = 1)
            if (node.count > 0) Text("${node.count}", color = Color(0xFFBDBDBD), fontSize = 10.sp)
            // The edit square repeats the tag color, giving a visible swatch that doubles as the
            // edit control.
            Box(modifier = Modifier.size(14.dp).clip(RoundedCornerShape(3.dp)).background(if (hasColor) toneColor else Color(0xFFE5E7EB)).clickable { onEditClick(TagInfo(node.fullPath, node.count, node.color)) })
            // The delete button is kept small, 22dp with an 11dp icon, so several chips fit on one
            // line.
            IconButton(onClick = { onDeleteClick(TagInfo(node.fullPath, node.count, node.color)) }, modifier = Modifier.size(22.dp)) { Icon(Icons.Default.Delete, null, tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(11.dp)) }
        }
    }
}
