package com.torverio.evt;

/**
 * Пустое событие, является сигналом того, что нужно обновить навигацию
 */
public class EventRefreshNav {
}
