/*
 * Serializable nullable list of processes, each with a name, an icon string and a curl string.
 */
package im.yixin.b.qiye.module.attendance.model

import java.io.Serializable

class ProcessList : Serializable {
    var list: List<ProcessListItem>? = null

    class ProcessListItem : Serializable {
        var processName: String? = null
        var icon: String? = null
        var curl: String? = null
    }
}
