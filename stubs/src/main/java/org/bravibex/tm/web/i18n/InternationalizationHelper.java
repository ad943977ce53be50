package org.bravibex.tm.web.i18n;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

/** Stand-in of the host's helper over its messages. */
@Component
public class InternationalizationHelper {

	@Inject
	private MessageSource messageSource;

	public String internationalize(String key, Locale locale) {
		return messageSource.getMessage(key, null, locale);
	}

	public String getMessage(String key, Object[] args, String defaultMessage, Locale locale) {
		return messageSource.getMessage(key, args, defaultMessage, locale);
	}

	/** The date in the short form of the locale, or the label of "never" when there is none. */
	public String localizeDateWithDefaultToNever(Date date, Locale locale) {
		return date == null ? internationalize("label.Never", locale)
				: DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(date);
	}
}
