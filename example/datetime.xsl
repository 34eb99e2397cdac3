<?xml version="1.0" encoding="UTF-8"?>
<!-- For each element of the input, prints the call of that EXSLT date function and its result -->
<xsl:stylesheet version="1.0"
        xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
        xmlns:date="xalan://uk.gov.ralvavo.aspire.esps.exslt.DateTimeFunctions"
        exclude-result-prefixes="date">

    <xsl:output method="text"/>

    <xsl:template match="/calls">
        <xsl:apply-templates select="*"/>
    </xsl:template>

    <xsl:template match="add">
        <xsl:value-of select="concat('date:add(', @date, ', ', @duration, ') = ', date:add(@date, @duration))"/>
        <xsl:text>&#10;</xsl:text>
    </xsl:template>

    <xsl:template match="add-duration">
        <xsl:value-of select="concat('date:add-duration(', @duration1, ', ', @duration2, ') = ', date:add-duration(@duration1, @duration2))"/>
        <xsl:text>&#10;</xsl:text>
    </xsl:template>

    <xsl:template match="difference">
        <xsl:value-of select="concat('date:difference(', @date1, ', ', @date2, ') = ', date:difference(@date1, @date2))"/>
        <xsl:text>&#10;</xsl:text>
    </xsl:template>

    <xsl:template match="duration[@seconds]">
        <xsl:value-of select="concat('date:duration(', @seconds, ') = ', date:duration(@seconds))"/>
        <xsl:text>&#10;</xsl:text>
    </xsl:template>

    <xsl:template match="duration">
        <xsl:value-of select="concat('date:duration() = ', date:duration())"/>
        <xsl:text>&#10;</xsl:text>
    </xsl:template>
</xsl:stylesheet>
