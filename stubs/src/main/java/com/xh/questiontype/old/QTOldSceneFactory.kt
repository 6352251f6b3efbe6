// Stand-in for the question-type library's legacy scene factory (only created, never used).
package com.xh.questiontype.old

class QTOldSceneFactory
