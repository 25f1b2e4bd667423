package app.proxy.net.hosts

/**
 * Hosts-file text: an address followed by one or more names on a line; '#' starts a comment.
 * Each name gives one entry (name to address).
 */
class HostsFile(input: String = "") {
    val entries: List<Pair<String, String>> = input.lineSequence()
        .map { it.substringBefore('#').trim().split(Regex("\\s+")) }
        .filter { it.size >= 2 }
        .flatMap { parts -> parts.drop(1).map { it to parts[0] } }
        .toList()
}
