package com.obvelor.util.log4j;

import com.obvelor.util.advice.TimeAdvice;
import com.obvelor.util.advice.TimeAdvisor;

import java.util.Objects;

import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * TimedRollingFileAppender is a sub-class of RollingFileAppender that registers
 * a TimeAdvisor around every call to subAppend.<br/>
 * Events from loggers whose name starts with "VSE" use a separate advice.<br/>
 */

public class TimedRollingFileAppender extends RollingFileAppender 
{
	private static final TimeAdvice vseLoggingAdvice = new VseMatchLoggerAdvice();
	private static final TimeAdvice loggingAdvice = new LoggerAdvice();

	@Override
	protected void subAppend(LoggingEvent event) {
		// Loggers whose name begins with "VSE" are timed under a separate advice, so their cost is
		// measured apart from all other logging.
		boolean isVseLogger = event.getLoggerName().startsWith("VSE");
		TimeAdvisor ta = TimeAdvisor.register(isVseLogger ? vseLoggingAdvice: loggingAdvice , 10);
		// The advisor is ended in finally, so timing stops even when writing the event throws. A
		// null advisor from register is skipped.
		try {
			super.subAppend(event);
		}
		finally {
			if(ta != null) 
				ta.end();
		}
	}
	/**
	 * Equality uses only file and appender name, the same fields as hashCode. The getClass check
	 * keeps subclasses from ever being equal.
	 */
	@Override
	public boolean equals(Object otherObject)
	{
		// a quick test to see if the objects are identical
		if (this == otherObject)
		{
			return true;
		}
		// must return false if the explicit parameter is null
		if (otherObject == null)
		{
			return false;
		}

		// if the classes don't match, they can't be equal
		if (getClass() != otherObject.getClass())
		{
			return false;
		}
		// now we know otherObject is a non-null TimedRollingFileAppender
		TimedRollingFileAppender other = (TimedRollingFileAppender) otherObject;
		// test whether fields have identical values
		return Objects.equals(this.getFile(), other.getFile()) && Objects.equals(this.getName(), other.getName());
	}
	@Override
	public int hashCode()
	{
		return Objects.hash(this.getFile(), this.getName());

	}
}
