package app.prerequisite

/**
 * Информация о pre-requisite.
 * @param name - Название pre-requisite.
 */
public class PrerequisiteInfo(
    public val name: String?,
    public val prerequisiteId: String,
)
