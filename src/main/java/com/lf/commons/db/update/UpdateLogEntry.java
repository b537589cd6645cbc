package com.lf.commons.db.update;

/**
 * One step of a database update as the {@link UpdateLog} records it.
 */
public class UpdateLogEntry {

	/**
	 * Every field is set once. The constructor checks nothing: null, an unknown action or step
	 * type, or a status outside -1 to 3 is kept as given.
	 */
	private final Integer actionNo;
	private final String actionType;
	private final String actionVersionId;
	private final Integer groupNo;
	private final String stepType;
	private final Integer status;
	private final String stepDescription;

	/**
	 * @param actionType "pre", "update" or "post"
	 * @param stepType "sql" or "task"
	 * @param status -1 ignored, 0 unknown, 1 ok, 2 warning, 3 error
	 */
	public UpdateLogEntry(Integer actionNo, String actionType, String actionVersionId, Integer groupNo,
			String stepType, Integer status, String stepDescription) {
		// The description is stored as passed, and may be null.
		this.actionNo = actionNo;
		this.actionType = actionType;
		this.actionVersionId = actionVersionId;
		this.groupNo = groupNo;
		this.stepType = stepType;
		this.status = status;
		this.stepDescription = stepDescription;
	}

	public Integer getActionNo() {
		return actionNo;
	}

	public String getActionType() {
		return actionType;
	}

	public String getActionVersionId() {
		return actionVersionId;
	}

	public Integer getGroupNo() {
		return groupNo;
	}

	public String getStepType() {
		return stepType;
	}

	public Integer getStatus() {
		return status;
	}

	public String getStepDescription() {
		return stepDescription;
	}
}
