package app.image.core;

/**
 * Asynchronous load priority
 */
public enum Priority {
    /** highest priority */
    IMMEDIATE,
    /** before normal and low priority */
    HIGH,
    /** normal */
    NORMAL,
    /** after all higher priority */
    LOW
}
