/*
 * Serves the tag management screens by combining the current user's profile, the paged time-record
 * list and a library engine. Reads and colour changes go straight through the Retrofit ApiService.
 * Adding, renaming, archiving, restoring and deleting tags go through a fresh MobileLibraryEngine
 * built per call. Every public method is a suspend function that moves to the IO dispatcher and
 * reports its outcome as a Result rather than returning raw responses.
 */
package com.almevio.android.data.repository

import android.content.Context
import android.util.Log

import com.almevio.android.data.model.TagInfo
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.UserTagsResponse
import com.almevio.android.network.ApiService
import com.almevio.android.network.CustomTagsSettings
import com.almevio.android.network.RetrofitClient
import com.almevio.android.network.UpdateCustomTagsRequest
import com.almevio.android.ui.workspace.MobileLibraryEngine
import com.almevio.android.ui.workspace.MobileSocialRemote
import com.almevio.android.utils.TokenManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 标签仓库
 * 处理标签相关的数据操作
 */
class TagRepository(private val context: Context) {
    /**
     * Built eagerly when the repository is constructed, so a failure to create the Retrofit
     * service is logged and rethrown out of the constructor instead of surfacing later as a failed
     * Result.
     */
    private val apiService: ApiService = run {
        Log.d("RetrofitClient", "createService called for ApiService")
        try {
            val service = RetrofitClient.getRetrofit(context).create(ApiService::class.java)
            Log.d("RetrofitClient", "Service ApiService created successfully")
            service
        } catch (e: Exception) {
            Log.e("RetrofitClient", "Error creating service ApiService", e)
            throw e
        }
    }

    /**
     * 获取标签统计信息（包含最后使用时间）
     */
    suspend fun getTagStatistics(): Result<List<TagInfo>> = withContext(Dispatchers.IO) {
        // Builds statistics only for the user's custom tags, so tags that appear in records but
        // not in customTags are counted and then dropped from the result.
        try {
            // 先获取用户标签、设置和颜色（一次性获取）
            val userResponse = apiService.getCurrentUser()
            val customTags: List<String>
            val tagColors: Map<String, String>
            
            // A failed profile request does not fail the method; it leaves customTags empty, so
            // the result is an empty list even though every record page is still downloaded.
            if (userResponse.isSuccessful) {
                val userWrapper = userResponse.body()?.data
                val user = userWrapper?.user
                tagColors = user?.tagColors ?: emptyMap()
                customTags = user?.settings?.customTags ?: emptyList()
            } else {
                tagColors = emptyMap()
                customTags = emptyList()
            }
            
            Log.d("TagRepository", "customTags: ${customTags.size}个, tagColors: ${tagColors.size}个")
            
            // 分页获取所有记录
            val allRecords = mutableListOf<TimeRecord>()
            var page = 1
            var totalPages = 1
            
            // Fetches pages of 100 until the page number passes totalPages, which each response
            // may raise. A failed page aborts with a failure and discards the records already
            // gathered.
            do {
                val response = apiService.getRecords(page = page, limit = 100)

                if (!response.isSuccessful) {
                    return@withContext Result.failure(Exception("网络错误: ${response.code()}"))
                }

                val body = response.body()
                val data = body?.data

                if (data != null) {
                    allRecords.addAll(data.records)
                    val pagination = data.pagination
                    // Derives the page count from the total when one is given. For example, total
                    // 250 gives (250 + 99) / 100 = 3, and with pages = 2 the loop still reads page
                    // 3. A total of 0 falls back to the server's pages value.
                    val calculatedPages = if (pagination.total > 0) (pagination.total + 99) / 100 else pagination.pages
                    totalPages = maxOf(pagination.pages, calculatedPages)
                    
                    Log.d("TagRepository", "第${page}页: ${data.records.size}条, total=${pagination.total}, pages=${pagination.pages}, calculatedPages=$calculatedPages → totalPages=$totalPages")
                    
                    page++
                } else {
                    // A successful response without data ends paging early, and the records
                    // collected so far are used as they are.
                    break
                }
            } while (page <= totalPages)

            // 统计标签使用次数和最后使用时间（每个标签独立统计）
            val tagCounts = mutableMapOf<String, Int>()
            val tagLastUsed = mutableMapOf<String, String>() // tagName to lastUsedAt
            
            // Records with neither startTime nor createdAt are skipped entirely, so they add to no
            // count and no last-used time.
            allRecords.forEach { record ->
                val recordTime = record.startTime ?: record.createdAt ?: return@forEach
                // 遍历record.tags（每个元素是一个独立标签）
                record.tags.forEach { tag ->
                    if (tag.isNotBlank()) {
                        tagCounts[tag] = (tagCounts[tag] ?: 0) + 1
                        
                        // 更新最后使用时间（取最晚的）
                        val currentLast = tagLastUsed[tag]
                        // Compares timestamps as strings, so the latest is chosen
                        // lexicographically. This only matches chronological order when all
                        // records use the same sortable format, such as ISO-8601.
                        if (currentLast == null || recordTime > currentLast) {
                            tagLastUsed[tag] = recordTime
                        }
                    }
                }
                
                // 统计多层级标签
                record.hierarchicalTags.forEach { hTag ->
                    val fullTagName = hTag.full
                    // Hierarchical tags are keyed by their full path, so a custom tag like
                    // "work/meeting" matches counts gathered here.
                    if (fullTagName.isNotBlank()) {
                        tagCounts[fullTagName] = (tagCounts[fullTagName] ?: 0) + 1
                        
                        val currentLast = tagLastUsed[fullTagName]
                        if (currentLast == null || recordTime > currentLast) {
                            tagLastUsed[fullTagName] = recordTime
                        }
                    }
                }
            }

            // 从 customTags 数组构建标签列表
            // 使用 tagColors Map 查找颜色
            val tagInfoList = customTags
                .filter { it.isNotBlank() }
                .distinct()
                .map { tagPath ->
                    TagInfo(
                        name = tagPath,
                        count = tagCounts[tagPath] ?: 0,
                        color = tagColors[tagPath],
                        lastUsed = tagLastUsed[tagPath],
                        isHierarchical = tagPath.contains("/")
                    )
                }

            Log.d("TagRepository", "标签统计完成: ${tagInfoList.size}个标签, 共${allRecords.size}条记录, ${totalPages}页")

            // Each entry has count 0 and a null lastUsedAt when no record used it. Its colour is
            // null when tagColors has no key for its exact path, and it is marked hierarchical
            // whenever its path contains a slash.
            Result.success(tagInfoList)
        } catch (e: Exception) {
            Log.e("TagRepository", "获取标签统计异常: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * 获取用户标签列表
     */
    suspend fun getUserTags(): Result<UserTagsResponse> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getCurrentUser()

            if (response.isSuccessful) {
                val body = response.body()
                // Both the HTTP status and the body's success flag must pass. Blank tags are
                // removed, but duplicates are kept, unlike in getTagStatistics.
                if (body?.success == true && body.data != null) {
                    val user = body.data.user
                    val tags = user.settings?.customTags?.filter { it.isNotBlank() } ?: emptyList()
                    val tagColors = user.tagColors ?: emptyMap()
                    Result.success(UserTagsResponse(tags, tagColors))
                } else {
                    Result.failure(Exception(body?.message ?: "获取用户标签失败"))
                }
            } else {
                Result.failure(Exception("网络错误: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * 保存新标签
     */
    suspend fun saveNewTags(tags: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // The set grows as the loop runs, so each path is added with the earlier paths of this
            // same batch as its known tags. For ["a", "a/b"], the first call sees {} and the
            // second sees {"a"}. Tags already stored elsewhere are not included.
            val engine = library()
            val existingTags = mutableSetOf<String>()
            for (path in tags) {
                engine.addTag(path, existingTags)
                existingTags.add(path)
            }
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * 更新标签颜色
     */
    suspend fun updateTagColors(tagColors: Map<String, String>): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Sends the whole map in one request; the body's success flag decides the outcome even
            // when the HTTP status is successful.
            val response = apiService.updateTagColors(tagColors)

            if (response.isSuccessful) {
                val body = response.body()
                if (body?.success == true) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception(body?.message ?: "更新标签颜色失败"))
                }
            } else {
                Result.failure(Exception("网络错误: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * 删除标签颜色
     */
    suspend fun deleteTagColor(tagName: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Removes a colour by tag name only; the tag itself is left as it is.
            val response = apiService.deleteTagColor(tagName)

            if (response.isSuccessful) {
                val body = response.body()
                if (body?.success == true) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception(body?.message ?: "删除标签颜色失败"))
                }
            } else {
                Result.failure(Exception("网络错误: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * 重命名标签
     */
    suspend fun renameTag(oldName: String, newName: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Builds a new engine for this single call and returns success once rename returns.
        try {
            library().rename(oldName, newName)
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * 保存自定义标签列表到服务器
     */
    suspend fun saveCustomTagsList(tags: List<String>, archivedTags: List<String>? = null): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // 请求体包含标签列表和归档标签
            val response = apiService.updateCustomTags(
                UpdateCustomTagsRequest(CustomTagsSettings(tags, archivedTags ?: emptyList()))
            )

            if (response.isSuccessful) {
                val body = response.body()
                if (body?.success == true) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception(body?.message ?: "保存标签列表失败"))
                }
            } else {
                Result.failure(Exception("网络错误: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * 获取归档标签列表
     */
    suspend fun getArchivedTags(): Result<List<String>> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getCurrentUser()

            // Unlike getUserTags, the body's success flag is not checked, and a missing body or
            // settings yields a successful empty list.
            if (response.isSuccessful) {
                val body = response.body()
                val user = body?.data?.user
                Result.success(user?.settings?.archivedTags ?: emptyList())
            } else {
                Result.failure(Exception("网络错误: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * 归档标签
     */
    suspend fun archiveTag(tagPath: String, currentTags: List<String>, currentArchivedTags: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Archiving and restoring make the same engine call and differ only in the boolean
            // passed, false here and true in restoreTag.
            library().archive(tagPath, false)
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * 恢复标签
     */
    suspend fun restoreTag(tagPath: String, currentTags: List<String>, currentArchivedTags: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            library().archive(tagPath, true)
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * 添加新标签
     */
    suspend fun addTag(newTagPath: String, currentTags: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // The caller's current tag list is passed to the engine as a set, so duplicates in it
            // collapse.
            library().addTag(newTagPath, currentTags.toSet())
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Creates a new engine and a new MobileSocialRemote on every call, so no engine state is
     * shared between operations. The token is supplied through a lambda, so it is read from
     * TokenManager only when that lambda runs, not when the engine is built.
     */
    private fun library(): MobileLibraryEngine {
        val tokens = TokenManager(context)
        return MobileLibraryEngine(MobileSocialRemote(context)) { tokens.getToken() }
    }

    /**
     * 删除标签
     */
    suspend fun deleteTag(tagPath: String, currentTags: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Turns any Throwable from the engine into a failed Result.
            library().deleteTag(tagPath)
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
