// Stand-in for the question-format library's IQTQuestionAnswer (no member is used by the app).
package com.question.format

interface IQTQuestionAnswer
