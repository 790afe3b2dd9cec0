/*
 * Holds standalone helpers for work scheduling and schema reading. checkContentUriTriggerLimit
 * walks a continuation and its parents, counts new content-uri-trigger workers, and adds a count
 * queried from the workspec table before comparing the sum with the configured limit. Other
 * helpers read foreign-key dependencies and index columns from SQLite cursors, and wrap a work
 * spec in ConstraintTrackingWorker. The rest follows an exception's cause chain or logs under one
 * fixed tag.
 */
package app.support

import app.database.DatabaseConnection
import app.dbutil.QueryHelper
import app.errors.ExceptionWithDetail
import app.pinning.ServiceFactory
import app.schema.Dependency
import app.schema.IndexInfo
import app.sql.SqlQuery
import app.work.Data
import app.work.DataBuilder
import app.work.WorkConfig
import app.work.impl.WorkContinuation
import app.work.model.WorkSpec
import android.database.Cursor
import android.os.Build
import android.util.Log
import androidx.work.impl.WorkDatabase
import androidx.work.impl.workers.ConstraintTrackingWorker
import java.util.TreeMap

@JvmField
val sLock: ServiceFactory = ServiceFactory(6)

/**
 * Checks amount of enqueued workers with content uri triggers.
 *
 * On API 24 and above, throws [IllegalArgumentException] when the workers of [continuation]
 * together with the already enqueued ones exceed [WorkConfig.contentUriTriggerWorkersLimit].
 */
fun checkContentUriTriggerLimit(
    workDatabase: WorkDatabase,
    configuration: WorkConfig,
    continuation: WorkContinuation,
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Depth-first walk with an explicit stack; there is no visited set, so a continuation
        // reachable along several paths is counted once per path.
        val continuations = mutableListOf(continuation)
        var newContentUriTriggerWorkers = 0
        while (continuations.isNotEmpty()) {
            val current = continuations.removeLast()
            current.parents?.let { continuations.addAll(it) }
            newContentUriTriggerWorkers += current.work.count {
                it.workSpec.constraints.hasContentUriTriggers()
            }
        }
        // With no new trigger workers the database is never queried.
        if (newContentUriTriggerWorkers == 0) {
            return
        }
        // Count already enqueued workers with content uri triggers.
        val workSpecDao = workDatabase.t()
        val current = SqlQuery.acquire(
            0,
            "Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)"
        )
        val database = workSpecDao.database
        database.b()
        val cursor = QueryHelper.query(database, current, false)
        var existingContentUriTriggerWorkers = 0
        // The finally block closes the cursor and releases the query even if reading fails; an
        // empty result leaves the count at 0.
        try {
            if (cursor.moveToFirst()) {
                existingContentUriTriggerWorkers = cursor.getInt(0)
            }
        } finally {
            cursor.close()
            current.release()
        }
        val limit = configuration.contentUriTriggerWorkersLimit
        // For example, a limit of 8 with 6 enqueued and 3 new gives 9 and throws, while exactly 8
        // passes.
        if (newContentUriTriggerWorkers + existingContentUriTriggerWorkers > limit) {
            throw IllegalArgumentException(
                "Too many workers with contentUriTriggers are enqueued:\n" +
                    "contentUriTrigger workers limit: $limit;\n" +
                    "already enqueued count: $existingContentUriTriggerWorkers;\n" +
                    "current enqueue operation count: $newContentUriTriggerWorkers.\n" +
                    "To address this issue you can: \n" +
                    "1. enqueue less workers or batch some of workers with content uri triggers together;\n" +
                    "2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\n" +
                    "Please beware that workers with content uri triggers immediately occupy slots in JobScheduler so no updates to content uris are missed."
            )
        }
    }
}

/**
 * Walks the cause chain until it finds an ExceptionWithDetail and returns its detailMessage; a
 * chain without one yields null, and messages of other exceptions are never used.
 */
fun Throwable.getRootCauseMessage(): String? {
    return if (this is ExceptionWithDetail) {
        detailMessage()
    } else {
        cause?.let { it.getRootCauseMessage() }
    }
}

fun logVerbose(message: String) {
    // Both helpers use the fixed tag "InstallReferrerClient", whatever the caller, and emit only
    // if that tag is loggable at the given level.
    if (Log.isLoggable("InstallReferrerClient", Log.VERBOSE)) {
        Log.v("InstallReferrerClient", message)
    }
}

fun logWarning(message: String) {
    if (Log.isLoggable("InstallReferrerClient", Log.WARN)) {
        Log.w("InstallReferrerClient", message)
    }
}

/**
 * Reads a list of dependencies from cursor
 * @param cursor sql query cursor with id, seq, from and to columns
 * @return sorted list of dependencies
 */
fun readDependencies(cursor: Cursor): List<Dependency> {
    // Rows are read with moveToNext from the cursor's current position, so an unread cursor yields
    // every row; the cursor is not closed here.
    val idColumnIndex = cursor.getColumnIndex("id")
    val seqColumnIndex = cursor.getColumnIndex("seq")
    val fromColumnIndex = cursor.getColumnIndex("from")
    val toColumnIndex = cursor.getColumnIndex("to")
    val dependencies = buildList {
        while (cursor.moveToNext()) {
            val id = cursor.getInt(idColumnIndex)
            val seq = cursor.getInt(seqColumnIndex)
            val name = cursor.getString(fromColumnIndex)
            val table = cursor.getString(toColumnIndex)
            add(Dependency(id, seq, name, table))
        }
    }
    // The result follows Dependency's own ordering, not the row order of the cursor.
    return dependencies.sorted()
}

/**
 * Reads index info from cursor
 * @param connection sqlite database connection
 * @param indexName name of the index
 * @param isUnique whether the index is unique
 * @return index info, or null when the expected columns are missing
 */
fun readIndexInfo(
    connection: DatabaseConnection,
    indexName: String,
    isUnique: Boolean,
): IndexInfo? {
    connection.query("PRAGMA index_xinfo(`$indexName`)").use { cursor ->
        val seqnoColumnIndex = cursor.getColumnIndex("seqno")
        val cidColumnIndex = cursor.getColumnIndex("cid")
        val nameColumnIndex = cursor.getColumnIndex("name")
        val descColumnIndex = cursor.getColumnIndex("desc")
        if (seqnoColumnIndex == -1 ||
            cidColumnIndex == -1 ||
            nameColumnIndex == -1 ||
            descColumnIndex == -1
        ) {
            return null
        }
        // TreeMaps keyed by seqno emit values in ascending seqno order whatever the row order:
        // rows (1, "b") then (0, "a") give columns [a, b].
        val columnsMap: MutableMap<Int, String> = TreeMap()
        val ordersMap: MutableMap<Int, String> = TreeMap()
        while (cursor.moveToNext()) {
            // In SQLite's index_xinfo output, cid -1 marks the rowid and -2 an expression, so only
            // real table columns remain.
            val cid = cursor.getInt(cidColumnIndex)
            // Rows with a negative cid are skipped.
            if (cid < 0) {
                continue
            }
            val seqNo = cursor.getInt(seqnoColumnIndex)
            val columnName = cursor.getString(nameColumnIndex)
            // Any desc value above 0 means descending; 0 means ascending.
            val order = if (cursor.getInt(descColumnIndex) > 0) "DESC" else "ASC"
            columnsMap[seqNo] = columnName
            ordersMap[seqNo] = order
        }
        val columns = columnsMap.values.toList()
        val orders = ordersMap.values.toList()
        return IndexInfo(
            indexName,
            columns,
            orders,
            isUnique
        )
    }
}

/**
 * Wraps the work spec with [ConstraintTrackingWorker] when it has battery or storage constraints.
 */
fun wrapWithConstraintTracking(workSpec: WorkSpec): WorkSpec {
    val constraints = workSpec.constraints
    val constraintTrackingWorkerClassName = ConstraintTrackingWorker::class.java.name
    val workerClassName = workSpec.workerClassName
    // A spec already run by ConstraintTrackingWorker is returned unchanged, so repeated calls
    // never wrap twice.
    if (workerClassName == constraintTrackingWorkerClassName) {
        return workSpec
    }
    if (constraints.batteryNotLow ||
        constraints.storageNotLow
    ) {
        val builder = DataBuilder(0)
        // Existing input is copied first, so the class-name entry overwrites any input value under
        // the same key.
        builder.putAll(workSpec.input.values)
        builder.values.put(
            "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME",
            workerClassName
        )
        val data = Data(builder.values)
        Data.toByteArray(data)
        // copy keeps every other field; only the worker class and input change.
        return workSpec.copy(
            workerClassName = constraintTrackingWorkerClassName,
            input = data
        )
    } else {
        // Specs with neither battery nor storage constraints are not wrapped, whatever other
        // constraints they carry.
        return workSpec
    }
}
