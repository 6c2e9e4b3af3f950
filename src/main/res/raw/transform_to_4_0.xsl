<?xml version="1.0" encoding="UTF-8"?>
<!-- Upgrades a circuit file of 3.5 up to 4.0 to format 4.0: every node is copied, the version is raised. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>
    <xsl:template match="/project/@tesla_version">
        <xsl:attribute name="tesla_version">4.0</xsl:attribute>
    </xsl:template>
</xsl:stylesheet>
